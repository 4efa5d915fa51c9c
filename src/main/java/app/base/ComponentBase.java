/*
 * Shared base whose two untyped fields, host and state, hold whatever each constructor or subclass
 * puts there, so each method casts them to the type its own role needs: an executor, a broadcast
 * receiver with its AppDelegate, a menu-item wrapper cache with its Context, a Handler, a fragment
 * operation and effect, or sparse int caches. A method works only when the fields hold the types
 * it casts to. Otherwise the cast throws ClassCastException. The grid methods rebuild the row
 * layout from getSpanSize on every call. register and unregister share the receiver kept in state.
 */
package app.base;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.SpecialEffectsController;

import app.entries.DefaultEntry;
import errors.ErrorLog;
import app.ui2.AppDelegate;

import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import messaging.StateReceiver;

public abstract class ComponentBase {
    public Object host;
    public Object state;

    /**
     * Passing Boolean.TRUE as the result makes the returned Future yield TRUE once the runnable
     * finishes. state must hold a ScheduledExecutorService.
     */
    public Future submitTask(Runnable runnable) {
        return ((ScheduledExecutorService) this.state).submit(runnable, Boolean.TRUE);
    }

    public void register() {
        // Unregistering first drops any receiver from an earlier call, so a second register does
        // not leave two registrations. It also leaves state null for the check below.
        unregister();
        IntentFilter filter = createIntentFilter();
        // With no actions, nothing is registered and state stays null.
        if (filter.countActions() == 0) {
            return;
        }
        if (((StateReceiver) this.state) == null) {
            this.state = new StateReceiver(2, this);
        }
        ((AppDelegate) this.host).context.registerReceiver((StateReceiver) this.state, filter);
    }

    // Only subclasses that refresh on a broadcast provide this.
    public void refresh() {
        throw new UnsupportedOperationException();
    }

    public void unregister() {
        StateReceiver broadcastReceiver = (StateReceiver) this.state;
        if (broadcastReceiver != null) {
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered. That case is ignored and state is still cleared.
            try {
                ((AppDelegate) this.host).context.unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException e) {
            }
            this.state = null;
        }
    }

    public void detach() {
        SpecialEffectsController.Operation selectCallback = (SpecialEffectsController.Operation) this.state;
        // The operation completes only when this removal empties its effects; removing an effect
        // that is absent changes nothing.
        selectCallback.completeEffect((SpecialEffectsController.Effect) this.host);
    }

    // Merged base: a role that has no receiver or grid (the device sessions) keeps these as they
    // are, throwing.
    public void dispose() {
        throw new UnsupportedOperationException();
    }

    public IntentFilter createIntentFilter() {
        throw new UnsupportedOperationException();
    }

    public int getSize() {
        throw new UnsupportedOperationException();
    }

    // Only subclasses that size grid items provide this.
    public int getSpanSize(int position) {
        throw new UnsupportedOperationException();
    }

    public ComponentBase(Context context) {
        this.state = context;
    }

    public ComponentBase(AppDelegate appDelegate) {
        this.host = appDelegate;
    }

    public ComponentBase(Object obj, Object obj2) {
        this.state = obj;
        this.host = obj2;
    }

    public MenuItem wrapMenuItem(MenuItem menuItem) {
        // Only MenuItemImpl instances are wrapped. Other items come back unchanged.
        if (menuItem instanceof MenuItemImpl) {
            MenuItemImpl menuItemImpl = (MenuItemImpl) menuItem;
            // The cache is created on first use and keyed by the item, so later calls for the same
            // MenuItemImpl return the same wrapper built with the Context in state.
            if (((SimpleArrayMap) this.host) == null) {
                this.host = new SimpleArrayMap();
            }
            MenuItem wrapper = (MenuItem) ((SimpleArrayMap) this.host).getOrDefault(menuItemImpl, null);
            if (wrapper == null) {
                wrapper = new MenuItemWrapperICS((Context) this.state, menuItemImpl);
                ((SimpleArrayMap) this.host).put(menuItemImpl, wrapper);
            }
            return wrapper;
        }
        return menuItem;
    }

    /**
     * host must hold a Handler. The runnable runs later on that handler's thread.
     */
    public void postOnHandler(Runnable runnable) {
        ((Handler) this.host).post(runnable);
    }

    /**
     * Replays the rows for every earlier position. A row that fills exactly starts the next group
     * empty, and an item that overflows opens a new group holding just itself. For spanCount 3 and
     * sizes 2, 2, 1, position 2 sees span 2, then 4, so group becomes 1 with span 2. Since 2 + 1
     * fits, the result is 1.
     */
    public int getSpanGroupIndex(int position, int spanCount) {
        int spanSize = getSpanSize(position);
        int span = 0;
        int group = 0;
        for (int index = 0; index < position; index++) {
            int size = getSpanSize(index);
            span += size;
            if (span == spanCount) {
                group++;
                span = 0;
            } else if (span > spanCount) {
                group++;
                span = size;
            }
        }
        // The item itself starts the next row when it does not fit in the space left.
        if (span + spanSize > spanCount) {
            return group + 1;
        }
        return group;
    }

    /**
     * Same replay as getSpanGroupIndex, but returns the column where the item starts. For
     * spanCount 4 and sizes 1, 2, 3, position 1 returns 1. Position 2 sees span 3, and since 3 + 3
     * exceeds 4 it returns 0.
     */
    public int getSpanIndex(int position, int spanCount) {
        int spanSize = getSpanSize(position);
        // A full-width item starts at column 0, so the walk is skipped.
        if (spanSize == spanCount) {
            return 0;
        }
        int index = 0;
        int span = 0;
        while (index < position) {
            int size = getSpanSize(index);
            span += size;
            if (span == spanCount) {
                span = 0;
            } else if (span > spanCount) {
                span = size;
            }
            index++;
        }
        if (span + spanSize > spanCount) {
            return 0;
        }
        return span;
    }

    /**
     * Compatible unless the two states differ and one of them is visible. Visible against gone (2
     * and 3) gives false, while gone against invisible (3 and 4) gives true.
     */
    public boolean isLayoutCompatible() {
        SpecialEffectsController.Operation abstractMappedCallback = (SpecialEffectsController.Operation) this.state;
        int viewState = ErrorLog.viewState(abstractMappedCallback.getFragment().getView());
        // States count from 1 (removed) as viewState does: 2 visible, 3 gone, 4 invisible.
        int finalState = abstractMappedCallback.getFinalState().ordinal() + 1;
        if (viewState != finalState && (viewState == 2 || finalState == 2)) {
            return false;
        }
        return true;
    }

    /**
     * state must hold a SparseIntArray, as the kind 5 constructor sets up.
     */
    public void clearCache() {
        ((SparseIntArray) this.state).clear();
    }

    /**
     * Kind 5 sets up two empty SparseIntArray caches. Any other kind leaves state null and puts a
     * list holding one DefaultEntry in host.
     */
    public ComponentBase(int kind) {
        switch (kind) {
            case 5:
                this.state = new SparseIntArray();
                this.host = new SparseIntArray();
                return;
            default:
                ArrayList arrayList = new ArrayList();
                this.host = arrayList;
                arrayList.add(new DefaultEntry());
                return;
        }
    }
}
