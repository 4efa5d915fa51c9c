/*
 * Builds and fills one faceplate row: createView inflates the layout, checks that the image and
 * text views exist and stores them in the shared binding field, then bind copies a FaceplateItem
 * onto those views. Because bind reads only that field, createView must run first for the same
 * renderer. Selection drives the image border, and the item's listener decides whether the row
 * reacts to taps.
 */
package veldenia.ambi.ui.main.enocean.renderer;


import app.ui.listeners2.ItemClickListener;
import app.messaging.GenericItemBinding;

import app.recyclerview.ViewBinder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import veldenia.ambi.core.view.RoundedImageView;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.main.enocean.items.FaceplateItem;
import veldenia.ambi.util.UiUtils;

import app.check.ViewFinder;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;


public class FacePlateRenderer extends Renderer<FaceplateItem> {
    public GenericItemBinding binding;

    @Override
    public final void bind(ViewHolder viewHolder, Object obj) {
        FaceplateItem item = (FaceplateItem) obj;
        // A null or empty label hides the text view with GONE so it takes no space; items from the
        // FaceplateItem constructor always take this branch.
        String str = item.label;
        if (!TextUtils.isEmpty(str)) {
            ((TextView) binding.label).setText(str);
            ((TextView) binding.label).setVisibility( View.VISIBLE);
        }
        else {
            ((TextView) binding.label).setVisibility( View.GONE);
        }
        Context context = viewHolder.itemView.getContext();
        int color;
        int dp;
        // Selected items get a 4dp border in one color resource, others a 1dp border in another,
        // converted to pixels for the current screen density.
        if (item.selected) {
            color = UiUtils.getColor(context, 2131100533);
            dp = UiUtils.dpToPx(context, 4.0f);
        }
        else {
            color = UiUtils.getColor(context, 2131100564);
            dp = UiUtils.dpToPx(context, 1.0f);
        }
        float borderWidth = (float) dp;
        ((RoundedImageView) binding.image).setBorderColor(color);
        ((RoundedImageView) binding.image).setBorderWidth(borderWidth);
        ((RoundedImageView) binding.image).setImageBitmap(item.image);
        ViewBinder listener = item.listener;
        // A recycled row may still carry the previous item's click handler, so without a listener
        // the handler is cleared and the row made non-clickable; with one, the listener, position
        // 0 and the item are wrapped together.
        if (listener != null) {
            ((ConstraintLayout) binding.root).setOnClickListener(new ItemClickListener(listener, 0, item));
        }
        else {
            ((ConstraintLayout) binding.root).setOnClickListener(null);
            ((ConstraintLayout) binding.root).setClickable(false);
        }
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        // Inflated without attaching to the parent, since the list attaches the returned view
        // itself.
        View inflate = inflater.inflate(2131492954, viewGroup, false);
        ConstraintLayout constraintLayout = (ConstraintLayout) inflate;
        // Holds the id being looked up at each step so the exception below names exactly the view
        // that was missing.
        int i = 2131296700;
        RoundedImageView roundedImageView = (RoundedImageView) ViewFinder.findView(inflate, 2131296700);
        if (roundedImageView != null) {
            i = 2131296701;
            TextView textView = (TextView) ViewFinder.findView(inflate, 2131296701);
            if (textView != null) {
                binding = new GenericItemBinding(constraintLayout, constraintLayout, roundedImageView, textView, 5);
                return constraintLayout;
            }
        }
        // Reached when either required child is absent; the message carries the resource name of
        // the first missing id.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

}
