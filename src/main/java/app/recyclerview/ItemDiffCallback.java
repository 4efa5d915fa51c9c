package app.recyclerview;

import androidx.recyclerview.widget.DiffUtil;

/**
 * Compares the rows of a renderer list. A row is the same row when it has the same class and hash
 * (the adapter's stable id); its contents are unchanged when it is equal.
 */
public final class ItemDiffCallback extends DiffUtil.ItemCallback<Object> {

    @Override
    public boolean areItemsTheSame(Object oldItem, Object newItem) {
        return oldItem.getClass() == newItem.getClass() && oldItem.hashCode() == newItem.hashCode();
    }

    @Override
    public boolean areContentsTheSame(Object oldItem, Object newItem) {
        return oldItem.equals(newItem);
    }
}
