/*
 * Walks a LinkedEntryMap from its head and returns the LinkedNode objects themselves. As a
 * NodeRemovalListener it steps back when the node it stands on is removed.
 */
package app.collections;

import java.util.Iterator;

/**
 * Iterator implementation based on the LinkedNode, listening to removals.
 */
public final class EntryIterator extends NodeRemovalListener implements Iterator {
  public LinkedNode current;
  public final LinkedEntryMap owner;
  public boolean atHead;

  public EntryIterator(LinkedEntryMap runningList) {
    owner = runningList;
    atHead = true;
  }

  @Override
  public void onNodeRemoved(LinkedNode node) {
    // Moving to prev lets the next call to next() return the removed node's successor. With no
    // prev, atHead is set and next() restarts at the map's head.
    if (node == current) {
      atHead = (current = current.prev) == null;
    }
  }

  @Override
  public boolean hasNext() {
    return atHead ? (owner.head != null) : current != null && current.next != null;
  }

  @Override
  public Object next() {
    if (atHead) {
      current = owner.head;
      atHead = false;
    } else {
      current = current != null ? current.next : null;
    }

    return current;
  }
}
