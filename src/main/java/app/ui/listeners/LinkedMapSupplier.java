package app.ui.listeners;

import java.util.LinkedHashMap;
import java.util.function.Supplier;

/**
 * Supplies empty maps that keep insertion order.
 */
public final class LinkedMapSupplier implements Supplier {

    /**
     * Each call returns a new map, so collected entries keep stream order.
     */
    @Override
    public final Object get() {
        return new LinkedHashMap<>();
    }

}
