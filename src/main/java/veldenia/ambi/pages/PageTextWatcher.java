package veldenia.ambi.pages;

import android.text.Editable;
import android.text.TextWatcher;

import app.model.Photo;

import java.util.Objects;

/**
 * Watches the name field the photo viewer puts in its toolbar while editing (kind 1): the typed
 * text becomes the photo's label, and a changed label marks the network changed.
 */
public final class PageTextWatcher implements TextWatcher {
    public final PhotoViewModel page;
    public final int kind;

    public PageTextWatcher(PhotoViewModel page, int kind) {
        this.page = page;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        Photo photo = this.page.project;
        String label = editable.toString();
        if (photo != null && !Objects.equals(label, photo.label)) {
            photo.label = label;
            photo.network.notifyChanged();
        }
    }
}
