/*
 * Fills a recycled list cell from a DeviceItem. createView inflates the binding and keeps it in a
 * field, so it has to run before bind or recycle, which both reach the DeviceCellView through it.
 * bind sets every visible part on each call, because a reused cell still carries the previous
 * item's state. When the item is highlighted, bind may also start a colour animation and store it
 * on the cell. recycle clears the highlight flag and cancels that animation.
 */
package veldenia.ambi.ui.main.nearby.renderer;


import app.ui.listeners2.ItemClickListener;
import app.actions.ActionDispatcher;

import app.log.IntKeyExtractor;

import app.touch.ShapeStyle;

import animation.AnimatorEndListener;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import veldenia.ambi.core.view.DeviceCellView;
import veldenia.ambi.core.view.FontFitTextView;
import veldenia.ambi.core.view.RoundedImageView;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.main.nearby.items.DeviceItem;
import veldenia.ambi.util.UiUtils;


import gesture.LongClickAction;

import com.google.android.gms.internal.measurement.P1_2;

import java.util.Arrays;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class DeviceRenderer extends Renderer<DeviceItem> {
    public P1_2 binding;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        this.binding = P1_2.m(inflater, parent);
        // The root returned here is binding.q, while bind and recycle work on binding.r.
        return (DeviceCellView) this.binding.q;
    }

    @Override
    public final void bind(ViewHolder holder, Object item) {
        // Items of any other type fail this cast with ClassCastException.
        DeviceItem data = (DeviceItem) item;

        Bitmap icon = data.icon;
        ((DeviceCellView) this.binding.r).setIcon(icon);
        ((DeviceCellView) this.binding.r).setIconMode(ShapeStyle.ROUND);

        ((DeviceCellView) this.binding.r).setTitle(data.title);
        ((DeviceCellView) this.binding.r).setTitleColor(data.titleColor);

        ((DeviceCellView) this.binding.r).setSubtitle(data.subtitle);
        ((DeviceCellView) this.binding.r).setSubtitleColor(data.subtitleColor);

        ((DeviceCellView) this.binding.r).setStatus(data.statusText, data.statusVisible);
        ((DeviceCellView) this.binding.r).setStatusColor(data.statusColor);

        DeviceCellView cell = (DeviceCellView) this.binding.r;
        // Stored on the cell so that recycle can reset it.
        cell.highlighted = data.highlighted;
        if (cell.highlighted) {
            // Cycle the status text through the given colours a few times
            TextView statusLabel = (TextView) cell.views.casaContext;
            ActionDispatcher onFinished = new ActionDispatcher(13, cell);
            ObjectAnimator animator = ObjectAnimator.ofInt(statusLabel, "textColor",
                    Arrays.stream(data.textColors).mapToInt(new IntKeyExtractor(1)).toArray());
            animator.setDuration(400L);
            // A duration of 400 ms with three repeats gives four passes, 1600 ms in all, unless
            // the animation is cancelled.
            animator.setRepeatCount(3);
            animator.addListener(new AnimatorEndListener(onFinished, 2));
            // ArgbEvaluator blends each colour channel between keyframes. ofInt alone would
            // interpolate the packed int and show unrelated colours in between.
            animator.setEvaluator(new ArgbEvaluator());
            animator.start();
            // Kept on the cell so that recycle can cancel it when the view is reused.
            cell.animator = animator;
        }

        ((DeviceCellView) this.binding.r).setVersion(data.version);
        ((DeviceCellView) this.binding.r).setVersionColor(data.versionColor);

        ((DeviceCellView) this.binding.r).setBanner(data.banner);
        ((FontFitTextView) ((DeviceCellView) this.binding.r).views.casaHolder).setVisibility(data.bannerVisible ? View.VISIBLE : View.GONE);

        ((DeviceCellView) this.binding.r).setInfoText(data.infoText);

        ((DeviceCellView) this.binding.r).setPresenceIcon(data.presenceIcon);
        ((RoundedImageView) ((DeviceCellView) this.binding.r).views.gatewayConnectorProvider).setVisibility(data.presenceVisible ? View.VISIBLE : View.GONE);
        ((DeviceCellView) this.binding.r).setPresenceAlpha(data.presenceAlpha);

        ((DeviceCellView) this.binding.r).setUpdateIcon(data.updateIcon);
        ((RoundedImageView) ((DeviceCellView) this.binding.r).views.sessionProvider).setVisibility(data.updateVisible ? View.VISIBLE : View.GONE);

        float progress = data.progress;
        boolean progressActive = data.progressActive;

        // Only one of the two progress bars may show, so the unused one is hidden first.
        if (data.secondaryProgress) {
            ((ProgressBar) cell.views.cloudConnectorProvider).setVisibility(View.GONE);
            // Active with positive progress fills and shows the bar. Active with no progress keeps
            // the bar's space as INVISIBLE. Inactive removes it with GONE.
            if (progressActive && progress > 0.0f) {
                ProgressBar bar = (ProgressBar) cell.views.uiProvider;
                // For example, 0.37 with a maximum of 100 rounds to 37.
                bar.setProgress(Math.round(progress * bar.getMax()));
                ((ProgressBar) cell.views.uiProvider).setVisibility(View.VISIBLE);
            } else {
                ((ProgressBar) cell.views.uiProvider).setVisibility(progressActive ? View.INVISIBLE : View.GONE);
            }
        } else {
            ((ProgressBar) cell.views.uiProvider).setVisibility(View.GONE);
            if (progressActive && progress > 0.0f) {
                ProgressBar bar = (ProgressBar) cell.views.cloudConnectorProvider;
                bar.setProgress(Math.round(progress * bar.getMax()));
                ((ProgressBar) cell.views.cloudConnectorProvider).setVisibility(View.VISIBLE);
            } else {
                ((ProgressBar) cell.views.cloudConnectorProvider).setVisibility(progressActive ? View.INVISIBLE : View.GONE);
            }
        }

        int brightness = data.brightness;
        if (data.hasBrightness && brightness > 0) {
            // brightness > 0 already holds here, so Math.max leaves the value unchanged.
            int level = Math.max(brightness, 0);
            float percent;
            if (level <= 100) {
                percent = level;
            } else {
                // Values above 100 are clamped to 169..203 and looked up in a table
                int clamped = Math.min(203, Math.max(169, level));
                // Higher raw values give lower percentages. 186 gives (203-186)/34*10 = 5, which
                // is entry 57. 101 clamps to 169, giving index 10 and entry 1. 250 clamps to 203,
                // giving index 0 and entry 100.
                int index = Math.min(10, Math.max(0, Math.round((203.0f - clamped) / 34.0f * 10.0f)));
                percent = new int[]{100, 96, 88, 79, 68, 57, 46, 35, 24, 12, 1}[index];
            }
            float fraction = percent / 100.0f;
            ((ImageView) cell.views.component).clearColorFilter();
            // Four bands by fraction: at least 0.75, at least 0.5, at least 0.25, or lower, so
            // 0.57 picks the second. The filter is cleared just above because only the lowest band
            // sets one, and a reused view may still carry it.
            int iconRes;
            if (fraction >= 0.75f) {
                iconRes = 2131231004;
            } else if (fraction >= 0.5f) {
                iconRes = 2131231005;
            } else if (fraction >= 0.25f) {
                iconRes = 2131231007;
            } else {
                ((ImageView) cell.views.component).setColorFilter(UiUtils.lowLevelFilter);
                iconRes = 2131231006;
            }
            ((ImageView) cell.views.component).setImageResource(iconRes);
            ((ImageView) cell.views.component).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) cell.views.component).setVisibility(View.GONE);
        }

        ((DeviceCellView) this.binding.r).setBadge(data.cellStyle, data.iconFilter, data.selected);

        ((DeviceCellView) this.binding.r).setAlpha(data.alpha);

        // In Android, setOnClickListener marks the view clickable even when given null, so
        // setClickable(false) has to follow it.
        if (data.clickListener != null) {
            ((DeviceCellView) this.binding.r).setOnClickListener(new ItemClickListener(data.clickListener, 2, data));
        } else {
            ((DeviceCellView) this.binding.r).setOnClickListener(null);
            ((DeviceCellView) this.binding.r).setClickable(false);
        }

        // The same order applies to long clicks: clearing the listener makes the view
        // long-clickable, so setLongClickable(false) comes after.
        if (data.longClickListener != null) {
            ((DeviceCellView) this.binding.r).setOnLongClickListener(new LongClickAction(data.longClickListener, data, 0));
        } else {
            ((DeviceCellView) this.binding.r).setOnLongClickListener(null);
            ((DeviceCellView) this.binding.r).setLongClickable(false);
        }
    }

    @Override
    public final void recycle() {
        DeviceCellView cell = (DeviceCellView) this.binding.r;
        cell.highlighted = false;
        Animator animator = cell.animator;
        if (animator != null) {
            // Stops a colour cycle still running, so it does not keep animating the status text
            // after the cell shows another item.
            animator.cancel();
        }
    }
}
