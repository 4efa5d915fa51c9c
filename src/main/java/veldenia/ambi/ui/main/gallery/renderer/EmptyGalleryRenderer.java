/*
 * Renders the empty-gallery placeholder row. createView inflates the layout, verifies four child
 * views and keeps the icon and title in the binding field; bind then applies the item's text color
 * and click handler to those two views. bind depends on that field, so createView must run first.
 */
package veldenia.ambi.ui.main.gallery.renderer;

import views.SectionHeaderIconBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import veldenia.ambi.R;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.main.gallery.items.EmptyGalleryItem;

import app.check.ViewFinder;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class EmptyGalleryRenderer extends Renderer<EmptyGalleryItem> {
    public SectionHeaderIconBinding binding;

    @Override
    public final void bind(ViewHolder viewHolder, Object obj) {
        EmptyGalleryItem emptyGalleryItem = (EmptyGalleryItem) obj;
        // The color is an int taken straight from the item and passed to setTextColor as a color
        // value.
        int i = emptyGalleryItem.textColor;
        binding.title.setTextColor(i);
        View label = binding.title;
        // The same handler goes on both title and icon so a tap on either acts alike; a null
        // handler clears both.
        View.OnClickListener onClickListener = emptyGalleryItem.clickListener;
        label.setOnClickListener(onClickListener);
        binding.icon.setOnClickListener(onClickListener);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        View inflate = inflater.inflate(2131492948, viewGroup, false);
        // Tracks the id currently checked so the exception reports the first missing view.
        int i = R.id.empty_icon;
        ImageView imageView = (ImageView) ViewFinder.findView(inflate, R.id.empty_icon);
        if (imageView != null) {
            i = R.id.empty_text;
            TextView textView = (TextView) ViewFinder.findView(inflate, R.id.empty_text);
            if (textView != null) {
                // The two extra text views are only checked for presence and are not kept in the
                // binding.
                i = R.id.empty_text1;
                if (((TextView) ViewFinder.findView(inflate, R.id.empty_text1)) != null) {
                    i = R.id.empty_text2;
                    if (((TextView) ViewFinder.findView(inflate, R.id.empty_text2)) != null) {
                        ConstraintLayout constraintLayout = (ConstraintLayout) inflate;
                        binding = new SectionHeaderIconBinding(constraintLayout, imageView, textView);
                        return constraintLayout;
                    }
                }
            }
        }
        // Thrown when any of the four checked views is absent from the inflated layout.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

}
