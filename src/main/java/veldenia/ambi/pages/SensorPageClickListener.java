/*
 * Opens a sensor settings page for the first unit in a list chosen on a DeviceSelectionPage.
 * Action 0 opens a presence-sensor action page with a UnitSettingsCallback in mode 1. Any other
 * action opens a daylight calibration page, with a UnitSettingsCallback in mode 0 and a copy of
 * the unit's daylight sensor settings. units must not be empty, because each branch reads element
 * 0.
 */
package veldenia.ambi.pages;

import android.view.View;

import app.model.SensorSettings;
import app.model.Unit;
import veldenia.ambi.ui.Casa;

import java.util.List;

public final class SensorPageClickListener implements View.OnClickListener
{
    public final int action;
    public final DeviceSelectionPage selectionPage;
    /**
     * Selected units; only the first is configured here, and the whole list goes to the callback.
     */
    public final List units;

    public SensorPageClickListener(DeviceSelectionPage deviceSelectionPage, List list, int i)
    {
        this.action = i;
        this.selectionPage = deviceSelectionPage;
        this.units = list;
    }

    @Override
    public final void onClick(View view)
    {
        List units = this.units;
        DeviceSelectionPage selectionPage = this.selectionPage;
        switch (this.action)
        {
            case 0:
                ControlActionEditPage actonPage = (PlaceholderFragment)UI.openPage((Casa)selectionPage.requireActivity(), "PresenceSensorPage", PlaceholderFragment.class, true, true, selectionPage.parentScreen, null, null);
                Unit unit = (Unit)units.get(0);
                actonPage.getClass();
                actonPage.setAction(unit, unit.getPresenceSensor(), 0, 2131821482, null, 2);
                // The callback is set after setAction and carries the full unit list, so results
                // can be applied beyond the first unit.
                actonPage.callback = new UnitSettingsCallback(selectionPage, unit, units, 1);
                break;
            default:
                DaylightCalibrationPage page = (DaylightCalibrationPage)UI.openPage((Casa)selectionPage.requireActivity(), "DaylightSensorPage", DaylightCalibrationPage.class, true, true, selectionPage.parentScreen, null, null);
                Unit daylightSensor = (Unit)units.get(0);
                UnitSettingsCallback doneCallback = new UnitSettingsCallback(selectionPage, daylightSensor, units, 0);
                page.fixture = daylightSensor;
                page.doneCallback = doneCallback;
                SensorSettings orig = daylightSensor.getDaylightSensor();
                orig.getClass();
                // The page gets a new SensorSettings holding sensitivity, tolerance, calibration
                // and gain copied from the unit; the unit's own object is not handed over.
                SensorSettings sensor = new SensorSettings();
                sensor.sensitivity = orig.sensitivity;
                sensor.tolerance = orig.tolerance;
                sensor.calibration = orig.calibration;
                sensor.setGain(orig.gain);
                page.calibration = sensor;
                // The calibration offset starts at the copied calibration value.
                page.offset = sensor.calibration;

                break;
        }
    }
}
