package app.model;

import java.util.HashMap;
import java.util.Set;

import com.typesafe.config.Config;

/**
 * Builds the vendor to DomainEntry map from the "variant.base" config table. defaultVendorInfo is
 * never put into the map.
 */
public final class VendorRegistry {

    public final DomainEntry defaultVendorInfo = new DomainEntry(true, "Lumetra", null, true, true, false, true, true);
    public final HashMap vendorInfos = new HashMap<>();

    public VendorRegistry(Config config) {
        Config base = config.getConfig("variant.base");
        // Each key under variant.base yields one map entry.
        for (String v : base.root().keySet()) {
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

            // The key is quoted so that a vendor name is read as one path element.
            Config vendorTable = base.getConfig(com.typesafe.config.ConfigUtil.joinPath(v));
            boolean visible = vendorTable.getBoolean("visible");
            String displayName = vendorTable.getString("displayName");
            String updateChannel;
            // updateChannel is optional: it is null when the entry is absent or set to null.
            if (vendorTable.hasPathOrNull("updateChannel") && !vendorTable.getIsNull("updateChannel")) {
                updateChannel = vendorTable.getString("updateChannel");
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
            DomainEntry entry = (DomainEntry) map.get(vendor);
            // Optional flags: a variant without the key leaves them off.
            entry.longRange = vendorTable.hasPath("longRange") && vendorTable.getBoolean("longRange");
            entry.hasFooter = vendorTable.hasPath("hasFooter") && vendorTable.getBoolean("hasFooter");
        }
    }
}
