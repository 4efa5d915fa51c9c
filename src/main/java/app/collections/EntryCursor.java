package app.collections;

import java.util.Iterator;

/**
 * Walks the nodes of a LinkedEntryMap from start to end: towards the tail in mode 0, towards
 * the head otherwise. Nodes removed during the walk are skipped.
 */
public final class EntryCursor extends NodeRemovalListener implements Iterator {
    public LinkedNode expectedEnd;
    public LinkedNode nextNode;
    public final int mode;

    public EntryCursor(LinkedNode start, LinkedNode expectedEnd, int mode) {
        this.expectedEnd = expectedEnd;
        this.nextNode = start;
        this.mode = mode;
    }

    private LinkedNode forward(LinkedNode node) {
        return this.mode == 0 ? node.next : node.prev;
    }

    private LinkedNode backward(LinkedNode node) {
        return this.mode == 0 ? node.prev : node.next;
    }

    private LinkedNode following() {
        if (this.nextNode == this.expectedEnd || this.expectedEnd == null) {
            return null;
        }
        return forward(this.nextNode);
    }

    @Override
    public void onNodeRemoved(LinkedNode node) {
        if (this.expectedEnd == node && node == this.nextNode) {
            this.nextNode = null;
            this.expectedEnd = null;
        }
        if (this.expectedEnd == node) {
            this.expectedEnd = backward(this.expectedEnd);
        }
        if (this.nextNode == node) {
            this.nextNode = following();
        }
    }

    @Override
    public boolean hasNext() {
        return this.nextNode != null;
    }

    @Override
    public Object next() {
        LinkedNode result = this.nextNode;
        this.nextNode = following();
        return result;
    }
}
