/*
 * Keeps LinkedEntryMap's doubly linked order and adds a HashMap from key to node, which replaces
 * the linear findNode scan; put and removeNode keep that index in step with the chain.
 */
package app.collections;

import java.util.HashMap;

/**
 * A LinkedEntryMap with a HashMap index of the entries.
 */
public final class HashedLinkedMap extends LinkedEntryMap {
  public final HashMap INDEX = new HashMap();

  @Override
  public final LinkedNode findNode(Object key) {
    return (LinkedNode)INDEX.get(key);
  }

  @Override
  public final Object removeNode(Object key) {
    Object r = super.removeNode(key);
    // The key leaves the index only after super.removeNode, because that method finds the node
    // through findNode and so through this index.
    INDEX.remove(key);
    return r;
  }

  public final Object put(Object key, Object value) {
    LinkedNode node = findNode(key);
    // An existing key keeps its old value; put returns that value and stores nothing new.
    if (node != null)
      return node.value;

    node = new LinkedNode(key, value);
    this.INDEX.put(key, node);
    int size = this.size;
    ++size;
    this.size = size;
    LinkedNode last = this.tail;
    if (last == null) {
      this.head = last = node;
    } else {
      last.next = node;
      node.prev = last;
    }

    this.tail = node;
    return null;
  }
}
