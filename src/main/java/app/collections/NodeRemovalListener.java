package app.collections;

/**
 * Told by a LinkedEntryMap about each node it is about to unlink, so a live iterator can step
 * past it.
 */
public abstract class NodeRemovalListener {
    public abstract void onNodeRemoved(LinkedNode node);
}
