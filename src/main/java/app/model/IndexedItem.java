/*
 * Contract for items with an integer position that can be read and changed.
 */
package app.model;

public interface IndexedItem {
    int getIndex();
    void setIndex(int index, boolean z);
}
