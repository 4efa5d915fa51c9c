/*
 * Exposes shared lazy suppliers for the event store's package name, schema version and default
 * config.
 */
package app.storage;

public abstract class Providers {

    public static final SwitchSupplier packageNameSupplier = new SwitchSupplier(0);

    public static final SwitchSupplier schemaSupplier = new SwitchSupplier(1);

    public static final SwitchSupplier configSupplier = new SwitchSupplier(2);
}
