package veldenia.ambi.pages;

import app.log.DeviceLog;
import app.model.ControlPointGraph;
import app.model.SensorControl;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes results from the graph editor, the item picker and scene creation into the page's
 * SensorControl.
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
        // setAction runs only for a different graph instance. The redraw always runs.
        if (controlPointGraph != daylightSettingsPage.controlCurve) {
            daylightSettingsPage.controlCurve = controlPointGraph;
            ((SensorControl) daylightSettingsPage.presenter.control).setAction(controlPointGraph);
        }
        daylightSettingsPage.redrawGraph();
    }

    @Override
    public void onItemsChanged(Casa casa, List list) {
        DaylightSettingsPage daylightSettingsPage = this.page;
        ((ArrayList) ((SensorControl) daylightSettingsPage.presenter.control).getSiblings()).clear();
        if (list != null && !list.isEmpty()) {
            ((ArrayList) ((SensorControl) daylightSettingsPage.presenter.control).getSiblings()).addAll(list);
        }
        daylightSettingsPage.updateSensorList();
    }

    @Override
    public void onSceneCreated(int i, Casa casa) {
        DaylightSettingsPage daylightSettingsPage = this.page;
        ((SensorControl) daylightSettingsPage.presenter.control).setFlagValue(i);
        // The display text is re-read from the control after the flag value is set.
        daylightSettingsPage.intervalText.setText(UiUtils.withPrefix("", ((SensorControl) daylightSettingsPage.presenter.control).getDisplayValue()));
    }
}
