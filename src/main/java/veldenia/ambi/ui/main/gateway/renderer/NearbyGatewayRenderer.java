/*
 * Inflates the scan row and requires a details text, a title text and a progress bar, bundling
 * them with the root into a GenericItemBinding. bind then shows or hides the two texts and sets
 * the bar level. createView must run before bind, which reads every view through binding.
 */
package veldenia.ambi.ui.main.gateway.renderer;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.check.ViewFinder;
import app.messaging.GenericItemBinding;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import veldenia.ambi.R;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.main.gateway.items.NearbyGatewayItem;

public class NearbyGatewayRenderer extends Renderer<NearbyGatewayItem> {

    /**
     * Set by createView; bind depends on its view1, view2 and view3 slots holding details, title
     * and progress bar in that order.
     */
    public GenericItemBinding binding;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.view_scan_item, parent, false);
        // id always holds the view being looked up, so a failure reports the first missing one.
        int id = 2131296744;
        TextView detailsView = (TextView) ViewFinder.findChildView(root, 2131296744);
        if (detailsView != null) {
            id = 2131296753;
            TextView titleView = (TextView) ViewFinder.findChildView(root, 2131296753);
            if (titleView != null) {
                id = 2131296794;
                ProgressBar progressBar = (ProgressBar) ViewFinder.findChildView(root, 2131296794);
                if (progressBar != null) {
                    ConstraintLayout layout = (ConstraintLayout) root;
                    // Argument order fixes the slots: details becomes view1, title view2 and the
                    // bar view3.
                    binding = new GenericItemBinding(layout, detailsView, titleView, progressBar, 11);
                    return layout;
                }
            }
        }
        String message = "Missing required view with ID: ".concat(root.getResources().getResourceName(id));
        throw new NullPointerException(message);
    }

    @Override
    public final void bind(ViewHolder viewHolder, Object item) {
        String title = null;
        // A null or empty title hides the view with INVISIBLE rather than GONE, so it keeps its
        // space and the row does not shift.
        if (!TextUtils.isEmpty(title)) {
            ((TextView)binding.view2).setText(title);
            ((TextView)binding.view2).setVisibility(View.VISIBLE);
        } else {
            ((TextView)binding.view2).setVisibility(View.INVISIBLE);
        }
        String details = null;
        // Details follow the same rule as the title: text makes the view visible, null or empty
        // makes it invisible.
        if (!TextUtils.isEmpty(details)) {
            ((TextView)binding.view1).setText(details);
            ((TextView)binding.view1).setVisibility(View.VISIBLE);
        } else {
            ((TextView)binding.view1).setVisibility(View.INVISIBLE);
        }
        ProgressBar progress = (ProgressBar) binding.view3;
        // The fraction is scaled by the bar's max and rounded; 0.0 with a max of 100 gives a
        // progress of 0.
        progress.setProgress(Math.round(0.0F * progress.getMax()));
    }

}
