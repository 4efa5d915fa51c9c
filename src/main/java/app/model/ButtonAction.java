/*
 * Enumerates what a button can be set to do, from nothing to scene, unit, group and automation
 * control; ALL caches values().
 */
package app.model;

public enum ButtonAction {

    ButtonActionNone(),
    ButtonActionControlScene(),
    ButtonActionControlUnit(),
    ButtonActionControlGroup(),
    ButtonActionControlAllUnits(),
    ButtonActionControlUnitElementFirmware(),
    ButtonActionControlResumeAutomation(),
    ButtonActionControlResumeAutomationGroup();

    public static final ButtonAction[] ALL = values();
}
