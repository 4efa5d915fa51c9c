/*
 * Overlay holding two StatusIndicatorViews in an inflated LinearLayout container, wrapped in a
 * GenericItemBinding. showStatus adds the overlay to the activity's decor view on first use,
 * registers an insets listener there and requests insets. applyWindowInsets turns the bottom inset
 * into the container's bottom margin. hideIndicator hides one indicator and, once neither is
 * visible, clears the listener and removes the overlay.
 */
package veldenia.ambi.pages;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.task.TaskQueue;
import app.messaging.GenericItemBinding;
import app.check.ViewFinder;
import app.window.InsetsHolder;
import app.window.InsetsHelper;
import app.window.ViewCompatHelper;

import veldenia.ambi.ui.Casa;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.WeakHashMap;

public final class StatusOverlayView extends FrameLayout {
    public final TaskQueue animator;
    /**
     * Extra space added to the bottom inset, loaded from a dimension resource in the constructor.
     */
    public int navigationBarPadding;
    public final GenericItemBinding statusViews;
    public final TaskQueue visibilityTracker;

    public StatusOverlayView(Context context) {
        super(context);
        this.animator = new TaskQueue(5);
        this.visibilityTracker = new TaskQueue(5);
        this.navigationBarPadding = 0;
        View content = LayoutInflater.from(context).inflate(2131493114, (ViewGroup) this, false);
        addView(content);
        // `i` tracks the id being looked up, so the exception names whichever view was missing.
        int i = 2131296427;
        StatusIndicatorView firstIndicator = (StatusIndicatorView) ViewFinder.find(content, 2131296427);
        if (firstIndicator != null) {
            i = 2131296471;
            StatusIndicatorView secondIndicator = (StatusIndicatorView) ViewFinder.find(content, 2131296471);
            if (secondIndicator != null) {
                this.statusViews = new GenericItemBinding(firstIndicator, secondIndicator, (LinearLayout) content, 17);
                // Both indicators start GONE, so hideIndicator's visibility test starts from a
                // hidden state.
                secondIndicator.setVisibility(View.GONE);
                ((StatusIndicatorView) this.statusViews.first).setVisibility(View.GONE);
                this.navigationBarPadding = context.getResources().getDimensionPixelSize(2131165269);
                return;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(content.getResources().getResourceName(i)));
    }

    public static InsetsHolder applyWindowInsets(StatusOverlayView statusOverlayView, InsetsHolder insetsHolder) {
        statusOverlayView.getClass();
        // Only the bottom edge of inset type 2 is used. Returning CONSUMED stops the insets from
        // going further down.
        statusOverlayView.setNavigationBarHeight(insetsHolder.impl.getInsets(2).bottom);
        return InsetsHolder.CONSUMED;
    }

    private void setNavigationBarHeight(int i) {
        // For example, a 48px inset plus 16px padding gives a 64px bottom margin.
        int bottomMargin = i + this.navigationBarPadding;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ((LinearLayout) this.statusViews.container).getLayoutParams();
        // Skips the relayout when the margin is unchanged or the container has no params.
        if (layoutParams == null || layoutParams.bottomMargin == bottomMargin) {
            return;
        }
        layoutParams.bottomMargin = bottomMargin;
        ((LinearLayout) this.statusViews.container).setLayoutParams(layoutParams);
    }

    public final void hideIndicator(Casa casa, View view) {
        GenericItemBinding genericItemBinding = this.statusViews;
        view.setVisibility(View.GONE);
        // Visibility 0 is VISIBLE. The overlay stays attached while either indicator shows, or
        // when it has no ViewGroup parent.
        if (((StatusIndicatorView) genericItemBinding.first).getVisibility() == 0 || ((StatusIndicatorView) genericItemBinding.second).getVisibility() == 0 || getParent() == null || !(getParent() instanceof ViewGroup)) {
            return;
        }
        View decorView = casa.getWindow().getDecorView();
        WeakHashMap weakHashMap = ViewCompatHelper.tagMap;
        // The decor-view listener is cleared before removal so that later inset passes do not
        // resize a detached overlay.
        InsetsHelper.setListener(decorView, null);
        ((ViewGroup) getParent()).removeView(this);
    }

    public final void showStatus(Casa casa, StatusIndicatorView statusIndicatorView, String str, boolean z) {
        // The attach guard keeps the view from being added twice, since addView throws for a child
        // that already has a parent.
        if (!isAttachedToWindow()) {
            View decorView = casa.getWindow().getDecorView();
            CallbackAdapter2 callbackAdapter2 = new CallbackAdapter2(21, this);
            WeakHashMap weakHashMap = ViewCompatHelper.tagMap;
            InsetsHelper.setListener(decorView, callbackAdapter2);
            ((ViewGroup) casa.getWindow().getDecorView()).addView(this);
            InsetsHelper.requestApplyInsets(casa.getWindow().getDecorView());
        }
        // Returns only when the indicator is already visible with the same text. A hidden
        // indicator, or new text, goes through to the update.
        if (!(statusIndicatorView.getVisibility() == 0 ? !TextUtils.equals(statusIndicatorView.getStatusText(), str) : true)) {
            return;
        }
        statusIndicatorView.setStatusText(str);
        ((CircularProgressIndicator) statusIndicatorView.binding.spinner).setVisibility(z ? 0 : 4);
        // The indicator is left INVISIBLE here and handed to a ViewVisibilityListener, scheduled
        // against this view through TaskQueue.schedule.
        statusIndicatorView.setVisibility(View.INVISIBLE);
        ViewVisibilityListener viewVisibilityListener = new ViewVisibilityListener(statusIndicatorView);
        this.animator.getClass();
        TaskQueue.schedule(this, viewVisibilityListener);
    }
}
