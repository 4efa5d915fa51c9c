/*
 * Builds one shared ChainRegistry at class load that maps this record type, ExtensionRecord and
 * EventRecord each to a factory, using the default converters.
 */
package app.messaging;

import java.util.HashMap;

import chain.ChainRegistry;
import defaults.Defaults;
import encoders.Converters;
import events.EventRecord;
import events.ExtensionRecord;

public abstract class MessagingRegistry {
    public static final ChainRegistry registry;

    static {
        HashMap primary = new HashMap();
        HashMap secondary = new HashMap();
        Converters converters = Defaults.DEFAULT;
        primary.put(MessagingRegistry.class, ControlItem.FACTORY);
        secondary.remove(MessagingRegistry.class);
        primary.put(ExtensionRecord.class, AboutPage.FACTORY);
        secondary.remove(ExtensionRecord.class);
        primary.put(EventRecord.class, GattUpdate.FACTORY);
        secondary.remove(EventRecord.class);
        // Both maps are copied, so later changes to primary or secondary would not reach the
        // registry.
        registry = new ChainRegistry(new HashMap(primary), new HashMap(secondary), converters);
    }

    /** The log extension this record carries. */
    public abstract ExtensionRecord getExtension();
}
