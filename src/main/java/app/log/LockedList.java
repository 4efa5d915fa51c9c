package app.log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A list that locks on itself for every change, so callers can also hold its monitor around
 * several steps. iterator() walks a copy taken under the lock, so the list may change meanwhile.
 */
public final class LockedList extends ArrayList {
    @Override
    public synchronized boolean add(Object element) {
        return super.add(element);
    }

    @Override
    public synchronized boolean addAll(Collection elements) {
        return super.addAll(elements);
    }

    @Override
    public synchronized boolean remove(Object element) {
        return super.remove(element);
    }

    @Override
    public synchronized Object remove(int index) {
        return super.remove(index);
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    @Override
    public synchronized Object get(int index) {
        return super.get(index);
    }

    @Override
    public synchronized int size() {
        return super.size();
    }

    @Override
    public synchronized Iterator iterator() {
        return new ArrayList(this).iterator();
    }
}
