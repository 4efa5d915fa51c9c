/*
 * Carries one Wi-Fi network row as a list item. Its id, SSID, password, password error text and
 * action object are all set once in the constructor.
 */
package veldenia.ambi.ui.main.gateway.items;

import app.core.CacheHelper;

import java.util.Objects;

import app.check.ListItem;

public class WiFiItem extends ListItem
{
    public final String ssid;
    public final String password;
    public final int id;
    public final String passwordError;
    public final CacheHelper action;

    /**
     * Values are stored as given with no checks; nulls are allowed, and equals compares the
     * strings null-safely.
     */
    public WiFiItem(final int id, final String ssid, final String password, final String passwordError, final CacheHelper action) {
        this.id = id;
        this.ssid = ssid;
        this.password = password;
        this.passwordError = passwordError;
        this.action = action;
    }

    /**
     * Equality covers id, ssid, password and passwordError but not action, so items differing only in action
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
        return this.id == t.id && Objects.equals(this.ssid, t.ssid) && Objects.equals(this.password, t.password) && Objects.equals(this.passwordError, t.passwordError);
    }

    @Override
    public final int hashCode() {
        // Hashing only id keeps the hashes of equal items equal, since equals also requires a
        // matching id. Items with the same id but different strings share a hash yet are unequal.
        return Objects.hash(this.id);
    }
}
