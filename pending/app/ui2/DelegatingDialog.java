/*
 * A dialog that hands content, view lookup, title and menu handling to a ConnectionState delegate,
 * which getDelegate creates on first use and keeps in the delegate field. Before working on its
 * content container or window, the content methods make sure the delegate's sub-decor exists.
 * Lifecycle calls (onCreate, onStop, dismiss) are forwarded to the delegate around the base
 * dialog's own handling. Key events pass through KeyEventDispatcher with keyAdapter, which calls
 * back into superDispatchKeyEvent to reach the base dialog's dispatch.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentDialog;

import androidx.core.view.KeyEventDispatcher;
import app.task.TaskExecutor;
import app.view.RunningAnimation;

public class DelegatingDialog extends ComponentDialog implements DelegateCallback {

    /**
     * This bridge is passed to KeyEventDispatcher and calls superDispatchKeyEvent on this dialog,
     * so the base dispatch runs without entering the dispatchKeyEvent override again.
     */
    public final KeyEventAdapter keyAdapter = new KeyEventAdapter(this);
    public ConnectionState delegate;

    public DelegatingDialog(Context context, int themeResId) {
        // A theme id of 0 means none was given, so the theme is resolved from the context's theme
        // attribute instead; the delegate's themeResId follows the same rule.
        super(context, themeResId == 0 ? resolveThemeId(context) : themeResId);
        ConnectionState delegate = (ConnectionState) getDelegate();
        delegate.themeResId = themeResId == 0 ? resolveThemeId(context) : themeResId;
        delegate.onCreate();
    }

    // Theme used when no explicit theme id is given
    private static int resolveThemeId(Context context) {
        TypedValue outValue = new TypedValue();
        // The boolean result is ignored, so an attribute that does not resolve leaves resourceId
        // at its default of 0.
        context.getTheme().resolveAttribute(2130968955, outValue, true);
        return outValue.resourceId;
    }

    @Override
    public final void addContentView(View view, ViewGroup.LayoutParams params) {
        ConnectionState delegate = (ConnectionState) getDelegate();
        // ensureSubDecor runs first so that subDecor is set up before its content container is
        // searched.
        delegate.ensureSubDecor();
        ((ViewGroup) delegate.subDecor.findViewById(android.R.id.content))
                .addView(view, params);
        // After the view is added, the window callback is notified of the change through the
        // delegate's wrapper.
        delegate.callbackWrapper.onContentChanged(delegate.window.getCallback());
    }

    public final DevicesPage getDelegate() {
        // The delegate is created on the first call, which already happens inside the constructor,
        // and is reused afterwards; this dialog is passed to it twice.
        if (delegate == null) {
            TaskExecutor executor = DevicesPage.sharedExecutor;
            delegate = new ConnectionState(getContext(), getWindow(), this, this);
        }
        return delegate;
    }

    @Override
    public final void dismiss() {
        // The base dialog is dismissed before the delegate is destroyed.
        super.dismiss();
        getDelegate().onDestroy();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return KeyEventDispatcher.dispatchKeyEvent(keyAdapter, getWindow().getDecorView(), this, keyEvent);
    }

    public final boolean superDispatchKeyEvent(KeyEvent keyEvent) {
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final View findViewById(int id) {
        ConnectionState delegate = (ConnectionState) getDelegate();
        // Installing the sub-decor first lets the lookup find views that the delegate places in
        // the window.
        delegate.ensureSubDecor();
        return delegate.window.findViewById(id);
    }

    @Override
    public final void invalidateOptionsMenu() {
        ConnectionState delegate = (ConnectionState) getDelegate();
        // This does nothing unless the delegate already has an action bar; in that case panel 0's
        // menu is invalidated.
        if (delegate.actionBar != null) {
            delegate.initActionBar();
            delegate.actionBar.getClass();
            delegate.invalidatePanelMenu(0);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The order is fixed: the delegate's onPreCreate runs before the base onCreate, and its
        // onCreate runs after it.
        getDelegate().onPreCreate();
        super.onCreate(bundle);
        getDelegate().onCreate();
    }

    @Override
    public final void onStop() {
        super.onStop();
        ConnectionState delegate = (ConnectionState) getDelegate();
        // After the base stop, action bar animation is turned off and any running animation is
        // cancelled.
        delegate.initActionBar();
        WindowActionBar actionBar = delegate.actionBar;
        if (actionBar != null) {
            actionBar.animationEnabled = false;
            RunningAnimation menuPresenter = actionBar.currentAnimation;
            if (menuPresenter != null) {
                menuPresenter.cancel();
            }
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        // The title goes to both the base dialog and the delegate; the resource-id overload below
        // resolves the string first, so the delegate always receives text.
        super.setTitle(charSequence);
        getDelegate().setTitle(charSequence);
    }

    @Override
    public final void setTitle(int titleId) {
        super.setTitle(titleId);
        getDelegate().setTitle(getContext().getString(titleId));
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }
}
