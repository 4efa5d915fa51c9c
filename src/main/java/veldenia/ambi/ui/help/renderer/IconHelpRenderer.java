/*
 * Renders an IconHelpItem row: a text, an icon and the frame that holds the icon. createView finds
 * all three views and stores them in binding, and bind fills them from each item. The icon is
 * loaded from iconResId and tinted when a tint resource is given, and the container gets a minimum
 * width when one is set. The help text is read from a string resource and parsed as HTML with
 * flags 0, the legacy mode, so markup in it shows as styled text.
 */
package veldenia.ambi.ui.help.renderer;

import app.messaging.GenericItemBinding;

import androidx.core.text.HtmlCompat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.check.ViewFinder;

import veldenia.ambi.R;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.help.items.IconHelpItem;
import veldenia.ambi.util.UiUtils;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class IconHelpRenderer extends Renderer<IconHelpItem> {

    public GenericItemBinding binding;

    @Override
    public final void bind(ViewHolder holder, Object item) {
        final IconHelpItem helpItem = (IconHelpItem)item;
        final View v = holder.itemView;
        final Context ctx = v.getContext();
        // minWidth and tintResId both use -1 to mean that no value is set.
        final int minWidth = helpItem.minWidth;

        final Drawable icon = UiUtils.getDrawable(ctx, helpItem.iconResId);
        ((ImageView) binding.secondView).setImageDrawable(icon);
        final int tint = helpItem.tintResId;
        // With -1 the color filter is cleared, so a recycled icon loses the tint of an earlier
        // item; otherwise the resource color is resolved with a null theme.
        if (tint != -1) {
            ((ImageView) binding.secondView).setColorFilter(ctx.getResources().getColor(tint, null));
        } else {
            ((ImageView) binding.secondView).clearColorFilter();
        }
        // With -1 the container keeps the minimum width it already has.
        if (minWidth != -1) {
            ((FrameLayout) binding.thirdView).setMinimumWidth(minWidth);
        }
        ((TextView) binding.firstView).setText(HtmlCompat.fromHtml(v.getContext().getString(helpItem.textResId), 0));
    }

    @NonNull
    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.list_item_icon_help, parent, false);
        int id;
        // id is reassigned before each of the three lookups, so a failed lookup throws with the
        // name of the view that was missing.
        id = R.id.text;
        TextView text = (TextView) ViewFinder.findView(v, id);
        if (text != null) {
            id = R.id.icon;
            ImageView icon = (ImageView) ViewFinder.findView(v, id);
            if (icon != null) {
                id = R.id.iconContainer;
                FrameLayout iconContainer = (FrameLayout) ViewFinder.findView(v, id);
                if (iconContainer != null) {
                    ConstraintLayout root = (ConstraintLayout) v;
                    binding = new GenericItemBinding(root, text, icon, iconContainer, 8);
                    return root;
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(v.getResources().getResourceName(id)));
    }
}
