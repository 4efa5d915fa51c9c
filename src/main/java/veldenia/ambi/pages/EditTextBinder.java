/*
 * Fills or wires an EditText for a ValueSliderDialog, chosen by kind: 0 writes the minimum value,
 * 1 attaches a SliderTextWatcher and any other kind writes the current value.
 */
package veldenia.ambi.pages;

import android.widget.EditText;

import java.util.function.Consumer;

public final class EditTextBinder implements Consumer {
    public final int kind;
    public final ValueSliderDialog dialog;

    public EditTextBinder(ValueSliderDialog valueSliderDialog, int i) {
        this.kind = i;
        this.dialog = valueSliderDialog;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        EditText editText = (EditText) obj;
        switch (this.kind) {
            case 0:
                ValueSliderDialog valueSliderDialog = this.dialog;
                // Keeps the text before the first character that is not a digit or dot, e.g. "2700
                // K" becomes "2700". Formatted text that starts with such a character gives an
                // empty field.
                editText.setText(valueSliderDialog.formatValue(valueSliderDialog.minValue).split("[^0-9.]")[0]);
                break;
            case 1:
                editText.addTextChangedListener(new SliderTextWatcher(this.dialog));
                break;
            default:
                ValueSliderDialog valueSliderDialog2 = this.dialog;
                editText.setText(valueSliderDialog2.formatValue(valueSliderDialog2.currentValue).split("[^0-9.]")[0]);
                break;
        }
    }
}
