package com.google.android.gms.internal.measurement;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The process-wide cache of Google services settings read by the settings lookup
 * (veldenia.ambi.pages.MultiHolder.getFlagValue); E1_2.a holds the one instance. b is made on
 * first use, and a content observer sets c when the provider's values change, so the next read
 * empties the cache and starts a new generation h.
 * The key prefixes whose values are loaded together are not part of the app: they come from the
 * system property "gservices.prefixes" (comma separated), empty when unset.
 */
public final class GservicesCache {
    /** Whether the values under the prefixes in i were loaded into b. */
    public boolean a;
    /** The values by key, a null value standing for a key the provider does not have. */
    public HashMap b;
    /** Set when the provider reports a change; the next read then clears the cache. */
    public final AtomicBoolean c = new AtomicBoolean();
    /** Values kept by type (boolean, int, long and float reads); a bulk load leaves their keys out of b. */
    public final HashMap d = new HashMap(16, 1.0f);
    public final HashMap e = new HashMap(16, 1.0f);
    public final HashMap f = new HashMap(16, 1.0f);
    public final HashMap g = new HashMap(16, 1.0f);
    /** The current generation: a value read remotely is stored only if it is still the same. */
    public Object h;
    /** The key prefixes loaded together. */
    public final String[] i;

    public GservicesCache() {
        String prefixes = System.getProperty("gservices.prefixes", "").trim();
        this.i = prefixes.isEmpty() ? new String[0] : prefixes.split("\\s*,\\s*");
    }
}
