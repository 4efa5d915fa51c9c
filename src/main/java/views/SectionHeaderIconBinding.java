package views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * The views of a header row with an icon and a title: a section header, or the empty gallery
 * row (its icon and its text).
 */
public final class SectionHeaderIconBinding implements ViewBinding {

    public final ConstraintLayout root;
    public final ImageView icon;
    public final TextView title;

    public SectionHeaderIconBinding(ConstraintLayout root, ImageView icon, TextView title) {
        this.root = root;
        this.icon = icon;
        this.title = title;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.root;
    }
}
