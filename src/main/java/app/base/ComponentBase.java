package app.base;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.MenuItem;

import androidx.fragment.app.f0_2;

import app.cache.NotifyTask;
import app.entries.DefaultEntry;
import errors.ErrorLog;
import app.items.GattUpdate;
import app.menu.CpuType;
import app.messaging.CameraPage;
import app.signals.Subscriber;
import app.ui2.AppDelegate;

import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * host and state hold different types depending on the constructor used; each method casts them to
 * the type it expects and throws ClassCastException on an instance built for another use.
 */
public abstract class ComponentBase {
    public Object host;
    public Object state;

    public Future submitTask(Runnable runnable) {
        return ((ScheduledExecutorService) this.state).submit(runnable, Boolean.TRUE);
    }

    /**
     * Any earlier registration is dropped first, so calling this twice never registers twice; a
     * filter with no actions leaves nothing registered.
     */
    public void register() {
        unregister();
        IntentFilter filter = createIntentFilter();
        if (filter.countActions() == 0) {
            return;
        }
        // The receiver is created once and reused across register calls until unregister clears
        // it.
        if (((CameraPage) this.state) == null) {
            this.state = new CameraPage(2, this);
        }
        ((AppDelegate) this.host).context.registerReceiver((CameraPage) this.state, filter);
    }

    public abstract void refresh();

    public void unregister() {
        CameraPage broadcastReceiver = (CameraPage) this.state;
        if (broadcastReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that is ignored so unregister can run repeatedly.
            try {
                ((AppDelegate) this.host).context.unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException e) {
            }
            this.state = null;
        }
    }

    public void detach() {
        f0_2 selectCallback = (f0_2) this.state;
        // b() runs only when this removal empties e; removing a subscriber that is absent changes
        // nothing.
        if (selectCallback.e.remove((Subscriber) this.host) && selectCallback.e.isEmpty()) {
            selectCallback.b();
        }
    }

    public abstract void dispose();

    public abstract IntentFilter createIntentFilter();

    public abstract int getSize();

    public abstract int getSpanSize(int position);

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
        if (menuItem instanceof GattUpdate) {
            GattUpdate menuItemImpl = (GattUpdate) menuItem;
            // The cache is created on first use; each item keeps one wrapper, so repeated calls
            // return the same object. Items that are not GattUpdate are returned unchanged.
            if (((NotifyTask) this.host) == null) {
                this.host = new NotifyTask();
            }
            MenuItem wrapper = (MenuItem) ((NotifyTask) this.host).getOrDefault(menuItemImpl, null);
            if (wrapper == null) {
                wrapper = new CpuType((Context) this.state, menuItemImpl);
                ((NotifyTask) this.host).put(menuItemImpl, wrapper);
            }
            return wrapper;
        }
        return menuItem;
    }

    public void postOnHandler(Runnable runnable) {
        ((Handler) this.host).post(runnable);
    }

    /**
     * Walks all earlier positions to count rows. With spanCount 3 and sizes 2, 2, position 1 gives
     * 2 + 2 > 3, so it starts row 1.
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
                // The item that overflowed starts the next row, so its size becomes the new
                // partial span.
                span = size;
            }
        }
        if (span + spanSize > spanCount) {
            return group + 1;
        }
        return group;
    }

    public int getSpanIndex(int position, int spanCount) {
        int spanSize = getSpanSize(position);
        // A full-width item always starts at span 0.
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

    public boolean isLayoutCompatible() {
        f0_2 abstractMappedCallback = (f0_2) this.state;
        int viewState = ErrorLog.viewState(abstractMappedCallback.c.T);
        int finalState = abstractMappedCallback.a;
        // Incompatible only when the two states differ and one of them is 2.
        if (viewState != finalState && (viewState == 2 || finalState == 2)) {
            return false;
        }
        return true;
    }

    public void clearCache() {
        ((SparseIntArray) this.state).clear();
    }

    /**
     * Kind 5 gets two SparseIntArrays; any other kind gets a list holding one DefaultEntry.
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
