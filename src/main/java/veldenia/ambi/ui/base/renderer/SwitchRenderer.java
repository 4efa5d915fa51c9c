/*
 * Renders a SwitchItem row with a start icon, a label and a toggle. createView inflates the layout
 * and stores the found views in binding, and bind then fills that same binding from each item, so
 * createView must run before bind. bind writes a value on every branch, including empty text and
 * no icon, so a recycled row keeps nothing from the item it showed before.
 */
package veldenia.ambi.ui.base.renderer;

import android.annotation.SuppressLint;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.check.ViewFinder;

import veldenia.ambi.R;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.base.items.SwitchItem;

import com.google.android.gms.internal.measurement.P1_2;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class SwitchRenderer extends Renderer<SwitchItem> {
    /**
     * Assigned by createView and read by every bind; it is null until createView has run.
     */
    public P1_2 binding;

    @SuppressLint("SetTextI18n")
    @Override
    public final void bind(ViewHolder holder, Object item) {
        final SwitchItem render = (SwitchItem) item;
        final ColorFilter tint = render.colorFilter;
        // The icon is shown only when value is true and id is non-null; in every other case all
        // four compound drawables are cleared.
        if (render.value && render.id != null) {
            ((TextView) binding.r).setCompoundDrawablesRelativeWithIntrinsicBounds(render.id, 0, 0, 0);
            if (tint != null) {
                // The drawable just set is read back at index 0, the start slot, so the tint goes
                // onto the icon that was actually installed.
                final Drawable[] drawables = ((TextView) binding.r).getCompoundDrawablesRelative();
                if (drawables != null) {
                    final Drawable drawable = drawables[0];
                    if (drawable != null) {
                        // mutate gives this drawable its own state, so the color filter doesn't
                        // reach other drawables loaded from the same resource.
                        drawable.mutate().setColorFilter(tint);
                    }
                }
            }
        }
        else {
            ((TextView) binding.r).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Null and empty titles both end up as an empty label, so a recycled row never shows an
        // earlier title.
        String labelText = render.title;
        if (!TextUtils.isEmpty(labelText)) {
            ((TextView) binding.r).setText(labelText);
        } else {
            ((TextView) binding.r).setText("");
        }

        ((ToggleButton) binding.q).setOnCheckedChangeListener(null);
        ((ToggleButton) binding.q).setChecked(render.enabled);
        // The old listener was detached before setChecked above, so loading the checked state
        // doesn't call the listener of a previously bound item; the new listener is attached only
        // after the state is set.
        CompoundButton.OnCheckedChangeListener listener = render.listener;
        if (listener != null) {
            ((ToggleButton) binding.q).setOnCheckedChangeListener(listener);
        } else {
            ((ToggleButton) binding.q).setOnCheckedChangeListener(null); // This ensures no stale listeners
        }

        ((ToggleButton) binding.q).setEnabled(render.hasIcon);
    }

    @NonNull
    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.list_item_switch, parent, false);
        int id;
        // id is reassigned before each lookup, so if a lookup returns null the exception below
        // names the view that failed, either button or label.
        id = R.id.button;
        ToggleButton button = (ToggleButton) ViewFinder.findView(v, id);
        if (button != null) {
            id = R.id.label;
            TextView label = (TextView) ViewFinder.findView(v, id);
            if (label != null) {
                ConstraintLayout root = (ConstraintLayout) v;
                binding = new P1_2(root, button, label, 13);
                return root;
            }
        }
        String name = v.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
