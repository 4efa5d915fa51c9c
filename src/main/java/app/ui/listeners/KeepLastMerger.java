package app.ui.listeners;

import java.util.function.BinaryOperator;

/**
 * Merge function for Collectors.toMap.
 * Resolves key collisions by keeping the later value.
 */
public final class KeepLastMerger implements BinaryOperator {

    /**
     * On a duplicate key the earlier value is dropped. For example, (a,1) then (a,2) gives a=2.
     */
    @Override
    public final Object apply(Object first, Object second) {
        return second;
    }

}
