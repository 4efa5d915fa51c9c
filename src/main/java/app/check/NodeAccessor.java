/*
 * Abstract access to a CellMapper's node, value and waiter. Three boolean calls take an expected
 * and a new value, two calls read, and two act on UiRunnable nodes.
 */
package app.check;

public abstract class NodeAccessor {

    public abstract boolean casState(CellMapper cell, OptionalMapper cmp, OptionalMapper val);

    public abstract boolean casValue(CellMapper cell, Object cmp, Object val);

    public abstract boolean casWaiter(CellMapper cell, UiRunnable cmp, UiRunnable val);

    public abstract OptionalMapper getNode(CellMapper cell);

    public abstract UiRunnable getWaiter(CellMapper cell);

    public abstract void replaceNode(UiRunnable stateNode, UiRunnable newNode);

    public abstract void setOwner(UiRunnable stateNode, Thread thread);
}
