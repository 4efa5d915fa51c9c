/*
 * Renders a TextAreaItem row as a TextInputLayout with an edit field. createView finds both views
 * and stores them in binding, which bind then uses, so createView must come first. bind sets the
 * placeholder, swaps the text listener, loads the text and filters, and attaches the new listener
 * last. The renderer remembers the attached listener between binds so a recycled field only ever
 * reports edits to the current item.
 */
package veldenia.ambi.ui.base.renderer;

import app.recyclerview.TextChangeListener;

import app.touch.PickerTouchListener;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.check.ViewFinder;

import veldenia.ambi.R;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.pages.MultiHolder;
import veldenia.ambi.ui.base.items.TextAreaItem;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class TextAreaRenderer extends Renderer<TextAreaItem> {

    public MultiHolder binding;

    /**
     * Holds the listener added by the last bind so the next bind can remove it; otherwise a
     * recycled field would keep calling listeners of items it showed before.
     */
    private TextChangeListener attachedListener;

    @Override
    public final void bind(ViewHolder holder, Object item) {
        String hint = ((TextAreaItem) item).title;
        if (TextUtils.isEmpty(hint)) {
            hint = "";
        }
        ((TextInputLayout) binding.primary).setPlaceholderText(hint);

        // Detaching before setText keeps the new text from reaching the previous item's listener,
        // and the new listener is added only after setText, so loading the value doesn't fire it
        // either.
        if (attachedListener != null) {
            ((TextInputEditText) binding.secondary).removeTextChangedListener(attachedListener);
            attachedListener = null;
        }
        ((TextInputEditText) binding.secondary).setOnTouchListener(null);

        // Null and empty values both become an empty string, which clears any text left from an
        // earlier bind.
        String text = ((TextAreaItem) item).value;
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        ((TextInputEditText) binding.secondary).setText(text);

        // Filters are replaced only when the item supplies some; with null, the filters from an
        // earlier bind stay on the field.
        InputFilter[] filters = ((TextAreaItem) item).filters;
        if (filters != null) {
            ((TextInputEditText) binding.secondary).setFilters(filters);
        }

        final TextChangeListener listener = ((TextAreaItem) item).listener;
        // Without a listener the field gets no touch listener either, since the one set earlier
        // was cleared above.
        if (listener != null) {
            ((TextInputEditText) binding.secondary).addTextChangedListener(listener);
            attachedListener = listener;
            ((TextInputEditText) binding.secondary).setOnTouchListener(new PickerTouchListener(3, this));
        }
    }

    @NonNull
    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.list_item_text_area, parent, false);
        // id is reassigned before each lookup, so a failed lookup throws with the name of the
        // missing view.
        int id = R.id.textAreaLayout;
        TextInputLayout textInputLayout = (TextInputLayout) ViewFinder.findView(v, id);
        if (textInputLayout != null) {
            id = R.id.textAreaText;
            TextInputEditText textInputEditText = (TextInputEditText) ViewFinder.findView(v, id);
            if (textInputEditText != null) {
                ConstraintLayout root = (ConstraintLayout) v;
                binding = new MultiHolder(root, textInputLayout, textInputEditText, 12);
                return root;
            }
        }
        String name = v.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
