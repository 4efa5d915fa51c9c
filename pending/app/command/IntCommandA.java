/*
 * Final subclass that only forwards its int argument to the BaseSettingsPage constructor.
 */
package app.command;

import app.window.BaseSettingsPage;

public final class IntCommandA extends BaseSettingsPage {
    public IntCommandA(int i) {
        super(i);
    }
}
