/*
 * Handles the fixture id picked on a LampPage and opens that fixture's update page. A new id is
 * also saved as JSON in a "templateId" file, and a fixture that is not loaded yet is retried
 * through a delayed task.
 */
package veldenia.ambi.pages;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.model.Fixture;
import app.model.FixtureStatus;

import app.actions.TaskRunner;
import errors.ErrorLog;
import app.dali.ResultCallback;

import java.io.File;

import org.json.JSONObject;

public final class FixtureIdListener implements ResultCallback, PageCallback2 {
    public final LampPage owner;
    public final Casa casa;

    public FixtureIdListener(LampPage lampPage, Casa casa) {
        this.owner = lampPage;
        this.casa = casa;
    }

    @Override
    public void onResult(Object obj, boolean z) {
        LampPage owner = this.owner;
        // Only a successful result carrying a String is used; anything else is ignored.
        if (z && (obj instanceof String)) {
            int iParseId = UiUtils.parseId((String) obj, 10);
            // A parsed id of 0 shows the appearance choice built from the unit mode's profiles
            // instead of opening a fixture.
            if (iParseId == 0) {
                owner.showAppearanceSelection(owner.unit.mode.getProfiles());
                return;
            }
            int i = owner.defaultProfileId;
            Casa casa = this.casa;
            if (iParseId != i) {
                owner.defaultProfileId = iParseId;
                // Writing the file is best effort: an error is logged and the fixture is still
                // opened.
                try {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("id", owner.defaultProfileId);
                    UiUtils.saveJson(new File(casa.domain.getDataDir(), "templateId"), jSONObject);
                } catch (Exception e) {
                    ErrorLog.logError("saveLastFixtureId ", e, e);
                }
            }
            Fixture fixture = casa.domain.getFixture(iParseId);
            if (fixture.status == FixtureStatus.FixtureStatusLoaded) {
                owner.openUpdatePage(casa, fixture);
            } else {
                // A fixture that is not loaded is passed after 3000 ms to a TaskRunner of kind 6
                // with the page and activity.
                UiUtils.postDelayed(3000, casa, new TaskRunner(owner, fixture, casa, 6));
            }
        }
    }

    @Override
    public void onResult(Fixture fixture) {
        this.owner.openUpdatePage(this.casa, fixture);
    }
}
