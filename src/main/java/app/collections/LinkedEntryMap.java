/*
 * Holds entries in a doubly linked chain of LinkedNode from head to tail, with a size count, and
 * lets subclasses replace key lookup by overriding findNode. Each cursor handed out by iterator is
 * registered as a listener, and removeNode tells every listener about a node before unlinking it.
 * equals, hashCode and toString all walk the entries through such cursors.
 */
package app.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Map implementation using LinkedNode and EntryCursor.
 * Iterators are registered as listeners and notified of removed nodes.
 */
public class LinkedEntryMap implements Iterable {
  public LinkedNode head, tail;
  /**
   * Weak keys let a cursor's registration vanish once nothing else references it; only the keys
   * are read.
   */
  public final WeakHashMap listeners = new WeakHashMap();

  public int size = 0;

  public LinkedNode findNode(Object key) {
    LinkedNode node = this.head;

    while (node != null && !node.key.equals(key))
      node = node.next;

    return node;
  }

  public Object removeNode(Object key) {
    LinkedNode node = findNode(key);
    if (node == null) return null;

    size--;
    // Listeners are notified before the links are cleared, so an EntryIterator standing on this
    // node can still read its prev.
    if (!listeners.isEmpty())
      for (Object l:listeners.keySet())
        ((NodeRemovalListener)l).onNodeRemoved(node);

    LinkedNode temp = node.prev;
    if (temp != null) {
      temp.next = node.next;
    } else  {
      // We're removing the first element.
      head = node.next;
    }

    temp = node.next;
    if (temp != null) {
      temp.prev = node.prev;
    } else {
      // We're removing the last element.
      tail = node.prev;
    }

    node.next = null;
    node.prev = null;

    return node.value;
  }

  @Override
  public final boolean equals(Object o) {
    if(o == this) {
      return true;
    } else if(!(o instanceof LinkedEntryMap)) {
      return false;
    } else {
      LinkedEntryMap other = (LinkedEntryMap)o;
      if(this.size != other.size) {
        return false;
      } else {
        Iterator mine = this.iterator();
        Iterator theirs = other.iterator();

        // Entries are compared pairwise in order, so the same entries in a different order make
        // the maps unequal; the final check requires both cursors to run out together.
        while (((EntryCursor)mine).hasNext() && ((EntryCursor)theirs).hasNext()) {
          Map.Entry entry = (Map.Entry)((EntryCursor)mine).next();
          Object otherEntry = ((EntryCursor)theirs).next();
          if (entry == null && otherEntry != null || entry != null && !entry.equals(otherEntry)) {
            return false;
          }
        }

        return !((EntryCursor)mine).hasNext() && !((EntryCursor)theirs).hasNext();
      }
    }
  }

  @Override
  public final int hashCode() {
    // A sum of entry hashes does not depend on entry order; an empty map gives 0.
    int hash = 0;

    Iterator iterator = this.iterator();

    while(((EntryCursor)iterator).hasNext()) {
      Map.Entry entry = (Map.Entry)((EntryCursor)iterator).next();
      hash += entry.hashCode();
    }

    return hash;
  }

  @Override
  public final Iterator iterator() {
    EntryCursor cursor = new EntryCursor(head, tail, 0);
    listeners.put(cursor, false);
    return cursor;
  }

  @Override
  public final String toString() {
    // For entries a and b the result is "[a, b]": a separator follows only when another entry
    // remains, and an empty map gives "[]".
    StringBuilder builder = new StringBuilder("[");
    Iterator iterator = this.iterator();

    while(((EntryCursor)iterator).hasNext()) {
      Map.Entry entry = (Map.Entry)((EntryCursor)iterator).next();
      builder.append(entry.toString());
      if(((EntryCursor)iterator).hasNext()) {
        builder.append(", ");
      }
    }

    builder.append("]");
    return builder.toString();
  }
}
