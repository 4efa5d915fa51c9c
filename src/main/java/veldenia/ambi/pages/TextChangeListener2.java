/*
 * Keeps a dialog's positive button enabled only while the builder's edit text is non-empty, by
 * passing that check to the Wi-Fi setup page on each text change.
 */
package veldenia.ambi.pages;

import android.text.TextUtils;

import app.actions.FloatBuilder;
import app.log.SoftInputDialogFragment;
import app.recyclerview.TextChangeListener;
import veldenia.ambi.util.UiUtils;
import com.google.android.material.textfield.TextInputEditText;

public final class TextChangeListener2 implements TextChangeListener {
    public final FloatBuilder builder;
    public final SoftInputDialogFragment dialog;
    public final WiFiSetupPage page;

    public TextChangeListener2(WiFiSetupPage wiFiPage, FloatBuilder builder, SoftInputDialogFragment fragment)
    {
        page = wiFiPage;
        this.builder = builder;
        dialog = fragment;
    }

    @Override
    public final void onTextValue(String string) {
        // The passed string is ignored and the text is read again from the builder's field, so
        // that field must be a TextInputEditText.
        CharSequence text = UiUtils.textOf((TextInputEditText) builder.editText);
        boolean hasText = !TextUtils.isEmpty(text);
        page.setPositiveEnabled(dialog, hasText);
    }
}
