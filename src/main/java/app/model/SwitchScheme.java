/*
 * Switch schemes by ordinal, 17 in all. Placeholder slots take ordinals 4 and 7 through 15, so
 * SwitchSchemeUnknown is ordinal 16.
 */
package app.model;

public enum SwitchScheme {
    SwitchSchemeXpress,
    SwitchSchemePushButton,
    SwitchSchemePlusMinus,
    SwitchSchemeXpressWithOff,
    SwitchScheme_4_unused,
    SwitchSchemeStateButton,
    SwitchScheme123PlusMinus,
    SwitchScheme_rfu_7,
    SwitchScheme_rfu_8,
    SwitchScheme_rfu_9,
    SwitchScheme_rfu_10,
    SwitchScheme_rfu_11,
    SwitchScheme_rfu_12,
    SwitchScheme_rfu_13,
    SwitchScheme_rfu_14,
    SwitchScheme_rfu_15,
    SwitchSchemeUnknown;
    
    public static final SwitchScheme[] VALUES = values();

    SwitchScheme() {
    }
}
