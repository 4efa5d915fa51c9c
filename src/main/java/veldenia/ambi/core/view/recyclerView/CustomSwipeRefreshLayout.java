/*
 * Swipe-to-refresh container that stays disabled until a refresh listener is set; the caller's
 * listener is kept in refreshListener, while the superclass is given an ActionDispatcher built
 * with this layout.
 */
package veldenia.ambi.core.view.recyclerView;

import app.actions.ActionDispatcher;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public static final int DEFAULT_STATE = 0;
    public SwipeRefreshLayout.OnRefreshListener refreshListener;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnabled(false);
        // The spinner comes to rest 0 px from the top, with no scale animation.
        setProgressViewEndTarget(false, 0);
        setRefreshing(false);
    }

    @Override
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        super.setOnRefreshListener(new ActionDispatcher(17, this));
        refreshListener = listener;
        setEnabled(true);
    }
}
