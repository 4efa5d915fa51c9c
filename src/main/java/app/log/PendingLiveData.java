/*
 * LiveData that wraps each observer in a OnceObserver and arms every wrapper just before a new
 * value is set. Observers get values set while they are subscribed, but not the current value
 * replayed when they first subscribe.
 */
package app.log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.collections.EntryCursor;
import app.collections.LinkedEntryMap;

import app.ui.handlers.ItemFilter;

import veldenia.ambi.pages.AddressFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class PendingLiveData extends MutableLiveData {
    public final ArrayList wrappers;
    public LinkedEntryMap subscriptions = new LinkedEntryMap();

    @Override
    public final void observe(LifecycleOwner owner, Observer observer) {
        ArrayList arrayList = this.wrappers;
        // When ItemFilter matches an existing wrapper, the call returns without registering
        // anything.
        if (arrayList.stream().anyMatch(new ItemFilter(2, observer))) {
            return;
        }
        OnceObserver onceObserver = new OnceObserver(observer);
        // The wrapper joins the list before super.observe. LiveData itself only ever holds the
        // wrapper.
        arrayList.add(onceObserver);
        super.observe(owner, onceObserver);
    }

    @Override
    public final void observeForever(Observer observer) {
        throw null;
    }

    @Override
    public final void onActive() {
        EntryCursor cursor = (EntryCursor) this.subscriptions.iterator();
        if (cursor.hasNext()) {
            AddressFormat.consume(((Map.Entry) cursor.next()).getValue());
            throw null;
        }
    }

    @Override
    public final void onInactive() {
        EntryCursor cursor = (EntryCursor) this.subscriptions.iterator();
        if (cursor.hasNext()) {
            AddressFormat.consume(((Map.Entry) cursor.next()).getValue());
            throw null;
        }
    }

    @Override
    public final void setValue(Object value) {
        // Arming comes before super.setValue dispatches, because in the other order active
        // observers would drop this value. An inactive wrapper stays armed until it becomes
        // active.
        this.wrappers.forEach(new LayoutRefresher(0));
        super.setValue(value);
    }

    @Override
    public final void removeObserver(Observer observer) {
        // LiveData passes the wrapper itself when an owner is destroyed, so that case also clears
        // the list entry.
        if ((observer instanceof OnceObserver) && this.wrappers.remove(observer)) {
            super.removeObserver(observer);
            return;
        }
        Iterator it = this.wrappers.iterator();
        while (it.hasNext()) {
            OnceObserver onceObserver = (OnceObserver) it.next();
            // Otherwise the wrapper is found by the identity of the original observer, and only
            // the first match is removed.
            if (onceObserver.observer == observer) {
                it.remove();
                super.removeObserver(onceObserver);
                break;
            }
        }
    }

    public PendingLiveData() {
        this.wrappers = new ArrayList();
    }
}
