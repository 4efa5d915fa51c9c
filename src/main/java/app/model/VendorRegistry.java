package app.model;

import java.util.HashMap;
import java.util.Set;

import config.ConfigDict;
import config.ConfigErrors;
import config.ConfigKey;
import config.ConfigTable;
import config.ConfigValue;
import parse.ConfigParseException;

/**
 * Builds the vendor to DomainEntry map from the "variant.base" config table. defaultVendorInfo is
 * never put into the map.
 */
public final class VendorRegistry {

    public final DomainEntry defaultVendorInfo = new DomainEntry(true, "Lumetra", null, true, true, false, true, true);
    public final HashMap vendorInfos = new HashMap<>();

    public VendorRegistry(ConfigTable config) {
        ConfigKey baseKey = ConfigKey.parse("variant.base");
        ConfigValue vendorCollection = ConfigTable.fetch(config.dict, baseKey, 1, baseKey);
        ConfigTable.checkType(vendorCollection, 1, baseKey);
        ConfigDict vendorDict = (ConfigDict) vendorCollection;
        // Each key under variant.base yields one map entry.
        for (String v : (Set<String>) vendorDict.keySet()) {
            HashMap map = this.vendorInfos;
            Vendor[] vendors = Vendor.values();
            // A key matching no Vendor name, ignoring case, falls back to Veldenia. Such a key
            // overwrites Veldenia's entry, and the last one iterated wins.
            Vendor vendor = Vendor.Veldenia;

            for (Vendor candidate : vendors) {
                if (candidate.name().equalsIgnoreCase(v)) {
                    vendor = candidate;
                    break;
                }
            }

            ConfigTable baseTable = vendorDict.table;
            ConfigKey vendorKey = ConfigKey.parse(v);
            ConfigValue vendorValue = ConfigTable.fetch(baseTable.dict, vendorKey, 1, vendorKey);
            ConfigTable.checkType(vendorValue, 1, vendorKey);
            ConfigTable vendorTable = ((ConfigDict) vendorValue).table;
            boolean visible = vendorTable.getBoolean("visible");
            ConfigKey nameKey = ConfigKey.parse("displayName");
            ConfigDict vendorEntries = vendorTable.dict;
            ConfigValue nameValue = ConfigTable.fetch(vendorEntries, nameKey, 6, nameKey);
            ConfigTable.checkType(nameValue, 6, nameKey);
            String displayName = (String) nameValue.getValue();
            ConfigKey channelKey = ConfigKey.parse("updateChannel");
            ConfigValue channelEntry;
            try {
                // A lookup failure is rethrown with the key attached, so one bad entry aborts
                // construction.
                channelEntry = ConfigDict.lookup(vendorEntries, channelKey);
            } catch (ConfigParseException ex) {
                throw ConfigErrors.forKey(channelKey, ex);
            }
            String updateChannel;
            // updateChannel is optional: it is null when the entry is absent or its type is 5.
            if (channelEntry != null && channelEntry.getType() != 5) {
                ConfigKey channelValueKey = ConfigKey.parse("updateChannel");
                ConfigValue channelValue = ConfigTable.fetch(vendorEntries, channelValueKey, 6, channelValueKey);
                ConfigTable.checkType(channelValue, 6, channelValueKey);
                updateChannel = (String) channelValue.getValue();
            } else {
                updateChannel = null;
            }
            boolean allowThemes = vendorTable.getBoolean("allowThemes");
            boolean allowAutoThemes = vendorTable.getBoolean("allowAutoThemes");
            boolean helpLink = vendorTable.getBoolean("helpLink");
            boolean welcome = vendorTable.getBoolean("welcome");
            boolean pplink = vendorTable.getBoolean("pplink");
            // A later key resolving to the same vendor replaces the earlier entry.
            map.put(vendor, new DomainEntry(visible, displayName, updateChannel, allowThemes, allowAutoThemes, helpLink, welcome, pplink));
        }
    }
}
