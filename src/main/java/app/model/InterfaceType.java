/*
 * Maps interface kinds to D-Bus connection type names and back.
 */
package app.model;

import java.util.HashMap;

public enum InterfaceType {
    ETHERNET("802-3-ethernet"),
    WIFI("802-11-wireless"),
    CELLULAR("gsm");
    
    public static final HashMap BY_DBUS_NAME;
    public final String dbusName;

    static {
        // Sized to the constant count with load factor 1 so it never grows; unknown names look up
        // as null.
        BY_DBUS_NAME = new HashMap(values().length, 1.0f);
        for (InterfaceType type : values()) {
            BY_DBUS_NAME.put(type.dbusName, type);
        }
    }

    private InterfaceType(String str) {
        this.dbusName = str;
    }
}
