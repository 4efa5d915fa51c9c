/*
 * Copies type, index and settings from a SettingSource, casting each field; a value of the wrong
 * type fails with ClassCastException.
 */
package app.check;

public final class TypedSetting {
    public final SettingType type;
    public final Integer index;
    public final SettingBag settings;

    public TypedSetting(SettingSource source) {
        type = (SettingType) source.type;
        index = (Integer) source.index;
        settings = (SettingBag) source.settings;
    }

}
