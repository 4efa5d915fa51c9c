/*
 * Two constants, ActionRestore and ActionResolveDevices, with no fields or behaviour.
 */
package veldenia.ambi.pages;

public enum RecoveryAction {
    ActionRestore,
    ActionResolveDevices;

    RecoveryAction() {
    }
}
