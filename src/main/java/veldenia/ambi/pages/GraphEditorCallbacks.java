/*
 * Lets one object serve three callers for one DaylightSettingsPage: the graph editor, the item
 * picker and the scene-create flow. Each callback casts the page's presenter.primary to Scene and
 * writes its result there. It then refreshes the part of the page that shows that result: the
 * graph, the sensor list or the interval text.
 */
package veldenia.ambi.pages;

import app.log.DeviceLog;
import app.model.ControlPointGraph;
import app.model.Scene;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes results from the graph editor, the item picker and scene creation into the page's
 * scene.
 */
public final class GraphEditorCallbacks implements ItemsListener, SceneCreateCallback, ResultCallback2 {
    public final DaylightSettingsPage page;

    public GraphEditorCallbacks(DaylightSettingsPage page) {
        this.page = page;
    }

    @Override
    public void accept(ControlPointGraph controlPointGraph) {
        DaylightSettingsPage daylightSettingsPage = this.page;
        DeviceLog.info("done graphediting " + controlPointGraph);
        // An identical graph object is not stored or set on the scene again, but the graph is
        // redrawn either way.
        if (controlPointGraph != daylightSettingsPage.controlCurve) {
            daylightSettingsPage.controlCurve = controlPointGraph;
            ((Scene) daylightSettingsPage.presenter.primary).setAction(controlPointGraph);
        }
        daylightSettingsPage.redrawGraph();
    }

    @Override
    public void onItemsChanged(Casa casa, List list) {
        DaylightSettingsPage daylightSettingsPage = this.page;
        ((ArrayList) ((Scene) daylightSettingsPage.presenter.primary).getSiblings()).clear();
        if (list != null && !list.isEmpty()) {
            ((ArrayList) ((Scene) daylightSettingsPage.presenter.primary).getSiblings()).addAll(list);
        }
        daylightSettingsPage.updateSensorList();
    }

    @Override
    public void onSceneCreated(int i, Casa casa) {
        DaylightSettingsPage daylightSettingsPage = this.page;
        ((Scene) daylightSettingsPage.presenter.primary).setFlagValue(i);
        // The text is rebuilt after setFlagValue, so it shows the scene's zero value as it stands
        // after the flag changes, with an empty prefix.
        daylightSettingsPage.intervalText.setText(UiUtils.withPrefix("", ((Scene) daylightSettingsPage.presenter.primary).getZeroValue()));
    }
}
