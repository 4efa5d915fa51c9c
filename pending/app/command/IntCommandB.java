/*
 * Final subclass that only forwards its int argument to the BaseSettingsPage constructor.
 */
package app.command;

import app.window.BaseSettingsPage;

public final class IntCommandB extends BaseSettingsPage {
    public IntCommandB(int i) {
        super(i);
    }
}
