/*
 * Keeps a list of listener entries plus a queue and a pending list, and clears all three when the
 * observed lifecycle is destroyed. enqueue adds an entry for a listener only when no existing
 * entry holds that same listener.
 */
package veldenia.ambi.model;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import veldenia.ambi.ui.Casa;

import java.util.ArrayList;
import java.util.Iterator;

import app.model.SwitchListener;
import app.model.ListenerEntry;

public class EventDispatcher implements DefaultLifecycleObserver {
    public final ArrayList listeners = new ArrayList();
    public final ArrayList queue = new ArrayList();
    public final ArrayList pending = new ArrayList();
    public final Casa activity;
    /** The handle DaliScanPage needs to offer DALI configuration on a busy bus; nothing sets this yet. */
    public Object handle;

    public EventDispatcher(Lifecycle lifecycle, Casa casa) {
        this.activity = casa;
        lifecycle.addObserver(this);
    }

    /**
     * A null listener is ignored. Duplicates are found by identity and the first registration
     * wins: enqueue(L, a, 5) followed by enqueue(L, b, 9) keeps a and 5.
     */
    public final void enqueue(SwitchListener switchListener, Object[] objArr, long j) {
        if (switchListener == null) {
            return;
        }
        synchronized (this.listeners) {
            Iterator it = this.listeners.iterator();
            do {
                if (!it.hasNext()) {
                    this.listeners.add(new ListenerEntry(switchListener, objArr, j));
                    return;
                }
            } while (((ListenerEntry) it.next()).listener != switchListener);
        }
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        synchronized (this.listeners) {
            this.listeners.clear();
        }
        // The queue and pending lists are both cleared under the queue's lock.
        synchronized (this.queue) {
            this.queue.clear();
            this.pending.clear();
        }
    }
}
