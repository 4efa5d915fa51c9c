package veldenia.ambi.core.view.recyclerView;

import app.actions.ActionDispatcher;

import app.widget.GatewayCallback;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.b_2;

public class CustomSwipeRefreshLayout extends b_2 {

    public static final int DEFAULT_STATE = 0;
    public GatewayCallback refreshListener;

    /**
     * Starts disabled, so the pull gesture does nothing until setOnRefreshListener is called.
     */
    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnabled(false);
        O = 0;
        H = false;
        J.invalidate();
        setRefreshing(false);
    }

    @Override
    public void setOnRefreshListener(GatewayCallback listener) {
        // The caller's listener is only stored; super receives an ActionDispatcher bound to this
        // layout, and the gesture is enabled only after that.
        super.setOnRefreshListener(new ActionDispatcher(17, this));
        refreshListener = listener;
        setEnabled(true);
    }
}
