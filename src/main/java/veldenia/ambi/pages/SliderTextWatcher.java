/*
 * Turns text typed into a value slider dialog into a slider position.
 */
package veldenia.ambi.pages;

import android.text.Editable;

import veldenia.ambi.util.UiUtils;
import app.recyclerview.TextChangeListener;

public final class SliderTextWatcher implements TextChangeListener {
    public final ValueSliderDialog page;

    public SliderTextWatcher(ValueSliderDialog page) {
        this.page = page;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        ValueSliderDialog dialog = page;
        float f = 0.0f;
        String text = "0";
        if (editable != null) {
            text = editable.toString();
        }
        // Null, empty or unparsable text leaves f at 0 instead of throwing.
        try {
            f = Float.parseFloat(text);
        } catch (NumberFormatException unused) {
        }
        float f2 = dialog.minBound;
        // Maps the number to a fraction of the dialog's range, e.g. min 10, max 30, typed 25 gives
        // 0.75, which UiUtils.clamp bounds before it is set.
        float clamp = (f - f2) / (dialog.maxBound - f2);
        dialog.setCurrentValue(UiUtils.clamp(clamp));
    }

    @Override
    public final void onTextValue(String str) {
    }
}
