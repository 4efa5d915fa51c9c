/*
 * Renders a TextInputItem row as a TextInputLayout holding an edit field. createView finds both
 * views and stores them in binding, and bind uses that binding to set the hint, the input filters
 * and the text watcher. bind does not set the field's text. The watcher from the previous bind is
 * kept in a field so it can be taken off before the new one is added.
 */
package veldenia.ambi.ui.base.renderer;

import android.annotation.SuppressLint;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.check.ViewFinder;

import veldenia.ambi.R;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.base.items.TextInputItem;

import com.google.android.gms.internal.measurement.P1_2;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class TextInputRenderer extends Renderer<TextInputItem> {
    public P1_2 binding;
    /**
     * The watcher attached by the previous bind; removing it first leaves only the current item's
     * watcher on a recycled field.
     */
    private TextWatcher boundListener;

    @SuppressLint("SetTextI18n")
    @Override
    public final void bind(ViewHolder holder, Object item) {
        TextInputItem render =  ((TextInputItem) item);

        String hint = render.hint;
        ((TextInputLayout) binding.r).setHint(hint);
        ((TextInputEditText) binding.q).setFilters(render.filters);
        // On the first bind nothing has been attached yet, so the removal is skipped.
        if (boundListener != null) {
            ((TextInputEditText) binding.q).removeTextChangedListener(boundListener);
        }
        ((TextInputEditText) binding.q).addTextChangedListener(render.listener);
        boundListener = render.listener;
    }

    @NonNull
    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.list_item_text_input, parent, false);
        // id is reassigned before each lookup, so a failed lookup throws with the name of the view
        // that was missing.
        int id = R.id.textInputEditText;
        TextInputEditText textInputEditText = (TextInputEditText) ViewFinder.findView(v, id);
        if (textInputEditText != null) {
            id = R.id.textInputLayout;
            TextInputLayout textInputLayout = (TextInputLayout) ViewFinder.findView(v, id);
            if (textInputLayout != null) {
                ConstraintLayout root = (ConstraintLayout) v;
                binding = new P1_2(root, textInputEditText, textInputLayout, 14);
                return root;
            }
        }
        String name = v.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
