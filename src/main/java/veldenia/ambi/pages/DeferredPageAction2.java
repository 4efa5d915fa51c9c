/*
 * Runnable that applies one of two deferred actions to a FixtureControlView, chosen by kind. Kind
 * 0 clears the page's selected flag and notifies it with its unit, or with the first unit of its
 * group when it has none; any other kind refreshes the value text using canSendUpdates().
 */
package veldenia.ambi.pages;

import app.log.DeviceLog;

import app.model.Controllable;
import app.model.Unit;

import java.util.List;

public final class DeferredPageAction2 implements Runnable {

    public final int kind;

    public final FixtureControlView page;

    public DeferredPageAction2(FixtureControlView page, int kind) {
        this.kind = kind;
        this.page = page;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                FixtureControlView page = this.page;
                // Returns early when already cleared, so repeated runs neither log nor notify
                // again.
                if (!page.selected) {
                    return;
                }

                DeviceLog.info("cleared");
                page.selected = false;
                Unit fixture = page.fixture;
                if (fixture == null) {
                    Controllable group = page.fixtureGroup;
                    if (group != null) {
                        List units = group.getUnits();
                        if (units != null && !units.isEmpty()) {
                            fixture = (Unit) units.get(0);
                        }
                    }
                }

                // The unit passed can still be null when the page has no unit and no group, or its
                // group has no units.
                page.onUnitStateChanged(fixture);
                break;
            case 1:
            default:
                this.page.updateValueText(this.page.canSendUpdates());
        }
    }
}
