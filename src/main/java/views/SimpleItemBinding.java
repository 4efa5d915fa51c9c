package views;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * The views of a one-text row or view: its root and the text view (the same view when the row is
 * a bare text view).
 */
public final class SimpleItemBinding implements ViewBinding {

    public final View root;
    public final TextView textView;

    public SimpleItemBinding(View root, TextView textView) {
        this.root = root;
        this.textView = textView;
    }

    /** A binding that holds only the text view, which is its own root. */
    public SimpleItemBinding(TextView textView) {
        this(textView, textView);
    }

    @Override
    public View getRoot() {
        return this.root;
    }
}
