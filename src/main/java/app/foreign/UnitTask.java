/*
 * Runnable for deferred UnitDetails work, chosen by kind. Kind 0 commits the details, and any
 * other kind saves them as JSON to the unit's file from UnitDetails.getFile.
 */
package app.foreign;

import app.log.DeviceLog;
import app.model.UnitDetails;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.io.File;

import org.json.JSONObject;

public final class UnitTask implements Runnable {
    public final int kind;
    public final UnitDetails details;

    public UnitTask(UnitDetails details, int kind) {
        this.kind = kind;
        this.details = details;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Kind 0 is what BackendGateway.onDimmerUpdated schedules after sending pending
            // details.
            case 0:
                details.commit();
                return;
            default:
                UnitDetails details = this.details;
                // The writeScheduled flag is cleared first, then the JSON from details.details is
                // logged and written for this unit id.
                details.writeScheduled = false;
                String unitId = details.unitId;
                Casa casa = details.casa;
                File file = UnitDetails.getFile(casa, unitId);
                JSONObject data = details.details.toJson();
                DeviceLog.info("UnitDetails: Saved PROPERTIES " + file + " data=" + data.toString());
                UiUtils.writeJson(UnitDetails.getFile(casa, unitId), data);
        }
    }
}
