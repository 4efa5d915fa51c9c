/*
 * Inflates the control-device row layout, requires thirteen child views in a fixed order, and
 * keeps the root in a CacheHelper binding once all are found. Each bind then resets that stored
 * root for reuse. createView must run before bind, because bind reads binding.value, which only
 * createView sets. If a view is missing, the exception names the first one that failed the check.
 */
package veldenia.ambi.ui.main.gateway.renderer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.CacheHelper;
import app.check.ViewFinder;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import veldenia.ambi.R;
import veldenia.ambi.core.view.FontFitTextView;
import veldenia.ambi.core.view.RoundedImageView;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.pages.CellViewHolder;
import veldenia.ambi.ui.main.gateway.items.ControlDeviceItem;

/**
 * Renderer for ControlDeviceItem rows; the layout checks happen once per created view and the
 * reset happens on every bind.
 */
public class ControlDeviceRenderer extends Renderer<ControlDeviceItem> {

    /**
     * Null until createView succeeds; afterwards its value holds the root LinearLayout, so bind
     * acts on the view this renderer created most recently.
     */
    public CacheHelper binding;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the list attaches rows itself; parent is still passed so
        // the root's layout params are resolved against it.
        View root = inflater.inflate(R.layout.view_control_device_item, parent, false);
        // Every child view of the layout is required; the id of the first missing one is reported
        int id = 2131296868;
        // Each lookup is only tested for null and then dropped; id is set just before every
        // lookup, so on failure it holds the id that was not found.
        if ((ImageView) ViewFinder.findChildView(root, 2131296868) != null) {
            id = 2131296885;
            if ((FontFitTextView) ViewFinder.findChildView(root, 2131296885) != null) {
                id = 2131296899;
                if ((FontFitTextView) ViewFinder.findChildView(root, 2131296899) != null) {
                    id = 2131296910;
                    if ((TextView) ViewFinder.findChildView(root, 2131296910) != null) {
                        id = 2131296931;
                        if ((RoundedImageView) ViewFinder.findChildView(root, 2131296931) != null) {
                            id = 2131296933;
                            if ((TextView) ViewFinder.findChildView(root, 2131296933) != null) {
                                id = 2131296961;
                                if ((ImageView) ViewFinder.findChildView(root, 2131296961) != null) {
                                    id = 2131296982;
                                    if ((ProgressBar) ViewFinder.findChildView(root, 2131296982) != null) {
                                        id = 2131296994;
                                        if ((TextView) ViewFinder.findChildView(root, 2131296994) != null) {
                                            id = 2131297009;
                                            if ((ImageView) ViewFinder.findChildView(root, 2131297009) != null) {
                                                id = 2131297014;
                                                if ((TextView) ViewFinder.findChildView(root, 2131297014) != null) {
                                                    id = 2131297338;
                                                    if ((ImageView) ViewFinder.findChildView(root, 2131297338) != null) {
                                                        id = 2131297675;
                                                        if ((ImageView) ViewFinder.findChildView(root, 2131297675) != null) {
                                                            // The layout's top element must be a LinearLayout,
                                                            // otherwise this cast throws ClassCastException.
                                                            LinearLayout layout = (LinearLayout) root;
                                                            // Only the root is stored; bind reaches it later
                                                            // through binding.value.
                                                            binding = new CacheHelper(11, layout);
                                                            return layout;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into a readable resource name for the message, and
        // throws Resources.NotFoundException if the id is unknown.
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void bind(ViewHolder viewHolder, Object item) {
        // Tags the root with a fresh CellViewHolder, then clears click and long-click listeners
        // and restores full opacity, so state left by an earlier use of the row does not carry
        // over.
        CellViewHolder cellHolder = new CellViewHolder(null, null, (LinearLayout)this.binding.value);
        ((LinearLayout)this.binding.value).setTag(cellHolder);
        ((LinearLayout)this.binding.value).setOnClickListener(null);
        ((LinearLayout)this.binding.value).setOnLongClickListener(null);
        ((LinearLayout)this.binding.value).setAlpha(1.0F);
    }

}
