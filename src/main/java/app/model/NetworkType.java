/*
 * Network kinds by index. fromIndex turns a negative or too-large index, such as 9, into
 * NetworkTypeUnknown, so callers get no null and no exception.
 */
package app.model;

public enum NetworkType {
    NetworkTypePrivate,
    NetworkTypeClosed,
    NetworkTypeProtected,
    NetworkTypeOpen,
    NetworkTypeRFU1,
    NetworkTypeDemo,
    NetworkTypeUnknown;

    public static final NetworkType[] VALUES = values();

    NetworkType() {
    }

    public static NetworkType fromIndex(int index) {
        if (index >= 0) {
            NetworkType[] networkTypeArr = VALUES;
            if (index < networkTypeArr.length) {
                return networkTypeArr[index];
            }
        }
        return NetworkTypeUnknown;
    }
}
