package veldenia.ambi.ui.main.gateway.items;

import app.core.CacheHelper;

import java.util.Objects;

import app.check.ListItem;

public class WiFiItem extends ListItem
{
    public final String name;
    public final String address;
    public final int id;
    public final String key;
    public final CacheHelper cache;

    public WiFiItem(final int id, final String name, final String address, final String key, final CacheHelper cache) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.key = key;
        this.cache = cache;
    }

    /**
     * Equality covers id, name, address and key but not cache, so items differing only in cache
     * are equal.
     */
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WiFiItem)) {
            return false;
        }
        final WiFiItem t = (WiFiItem)o;
        return this.id == t.id && Objects.equals(this.name, t.name) && Objects.equals(this.address, t.address) && Objects.equals(this.key, t.key);
    }

    /**
     * Hashing by id alone agrees with equals, since equal items always share an id.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(this.id);
    }
}
