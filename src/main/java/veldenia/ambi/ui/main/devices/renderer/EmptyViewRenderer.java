/*
 * Renders an EmptyItem into a LinearLayout holding an icon, a title and a clickable subtitle.
 * createView inflates the layout and looks up the three children in turn. It fails with the
 * resource name of the first child that is missing, or stores a GenericItemBinding that bind later
 * fills from the item.
 */
package veldenia.ambi.ui.main.devices.renderer;

import app.messaging.GenericItemBinding;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.main.devices.items.EmptyItem;

import app.check.ViewFinder;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class EmptyViewRenderer extends Renderer<EmptyItem> {
    public GenericItemBinding binding;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(2131493131, parent, false);
        // Id of the child view looked up last, reported if it is missing
        int missingId = 2131297779;
        // The lookups are nested so each runs only after the previous one has succeeded. missingId
        // is moved to the next id just before each lookup, so when one returns null it still holds
        // that view's id for the message below.
        TextView subtitle = (TextView) ViewFinder.findChildViewById(rootView, 2131297779);
        if (subtitle != null) {
            missingId = 2131297780;
            TextView title = (TextView) ViewFinder.findChildViewById(rootView, 2131297780);
            if (title != null) {
                missingId = 2131297781;
                ImageView icon = (ImageView) ViewFinder.findChildViewById(rootView, 2131297781);
                if (icon != null) {
                    LinearLayout layout = (LinearLayout) rootView;
                    binding = new GenericItemBinding(layout, subtitle, title, icon, 18);
                    return layout;
                }
            }
        }
        String message = "Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    /**
     * The subtitle also acts as the clickable part: it takes the item's text color and click
     * listener, and it is shown only when item.selected is true. Otherwise it is GONE and takes no
     * space in the layout.
     */
    @Override
    public final void bind(ViewHolder holder, Object o) {
        EmptyItem item = (EmptyItem) o;
        Bitmap icon = item.icon;
        ((ImageView) binding.icon).setImageBitmap(icon);
        ((ImageView) binding.icon).setColorFilter(item.colorFilter);
        ((ImageView) binding.icon).setAlpha(item.dimAlpha);

        ((TextView) binding.title).setText(item.title);
        ((TextView) binding.subtitle).setText(item.subtitle);
        ((TextView) binding.subtitle).setTextColor(item.count);
        ((TextView) binding.subtitle).setOnClickListener(item.clickListener);
        ((TextView) binding.subtitle).setVisibility(item.selected ? View.VISIBLE : View.GONE);
    }
}
