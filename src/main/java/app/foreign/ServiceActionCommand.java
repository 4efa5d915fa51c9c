/*
 * Starts a firmware service action once an earlier step reports done. onDone checks the fixture,
 * builds a FirmwareUpdater for the device, fixture and grade, and leaves it to
 * BackendGateway.applyTag to set the token and start it.
 */
package app.foreign;

import app.bluetooth.gatt.DoneCallback;
import app.bluetooth.gatt.FirmwareUpdater;
import app.device.Device;
import app.model.Fixture;
import app.model.FixtureStatus;
import app.model.FirmwareGrade;
import app.model.MultiStateListener;
import app.model.Unit;

public final class ServiceActionCommand implements DoneCallback {

    public final BackendGateway gateway;
    public final Fixture fixture;
    public final Device context;
    public final FirmwareGrade unit;
    public final Unit unitRef;
    public final String tag;

    public ServiceActionCommand(BackendGateway backendGateway, Fixture fixture, Device context, FirmwareGrade firmwareGrade, Unit dimmer, String uId) {
        this.gateway = backendGateway;
        this.fixture = fixture;
        this.context = context;
        this.unit = firmwareGrade;
        this.unitRef = dimmer;
        this.tag = uId;
    }

    /**
     * The success flag is never read; only the fixture status decides. For a fixture that is not
     * loaded, a line goes to the backend through sendLog and nothing starts.
     */
    @Override
    public final void onDone(boolean success) {
        BackendGateway gateway = this.gateway;

        Fixture fixture = this.fixture;
        if (fixture.status != FixtureStatus.FixtureStatusLoaded) {
            gateway.sendLog("[service action] NOT STARTED: Fixture is not loaded");
            return;
        }

        FirmwareUpdater x = new FirmwareUpdater(this.context, fixture, this.unit, false, false);
        // A MultiStateListener for the unit and fixture is attached as the updater's page before
        // applyTag starts it.
        x.page = new MultiStateListener(this.unitRef, fixture);

        gateway.applyTag(x, this.tag);
    }
}
