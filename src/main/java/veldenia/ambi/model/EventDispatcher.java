package veldenia.ambi.model;

import androidx.lifecycle.d_2;
import androidx.lifecycle.r_2;
import androidx.lifecycle.t_2;

import veldenia.ambi.ui.Casa;

import java.util.ArrayList;
import java.util.Iterator;

import app.model.SwitchListener;
import app.model.ListenerEntry;

public class EventDispatcher implements d_2 {
    public final ArrayList listeners = new ArrayList();
    public final ArrayList queue = new ArrayList();
    public final ArrayList pending = new ArrayList();
    public final Casa activity;

    public EventDispatcher(t_2 lifecycle, Casa casa) {
        this.activity = casa;
        lifecycle.a(this);
    }

    /**
     * Null listeners are ignored. A listener already present by reference is not added again, and
     * its earlier arguments and time are kept.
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
    public final void j(r_2 owner) {
        synchronized (this.listeners) {
            this.listeners.clear();
        }
        synchronized (this.queue) {
            this.queue.clear();
            this.pending.clear();
        }
    }
}
