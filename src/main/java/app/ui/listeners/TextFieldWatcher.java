package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import veldenia.ambi.ui.main.gateway.items.WiFiItem;
import veldenia.ambi.ui.main.gateway.renderer.WiFiRenderer;

/**
 * Watches the name and password fields of one Wi-Fi row: after each edit the row's button is
 * enabled only while both fields hold text.
 */
public final class TextFieldWatcher implements TextWatcher {
    public final WiFiRenderer renderer;
    public final WiFiItem item;

    public TextFieldWatcher(WiFiRenderer renderer, WiFiItem item) {
        this.renderer = renderer;
        this.item = item;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        this.renderer.updateButtonState();
    }
}
