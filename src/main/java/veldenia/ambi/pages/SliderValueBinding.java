/*
 * Connects a slider to one numeric or on/off setting on one of four pages, converting between the
 * slider's 0 to 1 fraction and the setting's own range. kind picks the page and index picks the
 * setting, while min and max are parallel arrays indexed by index that hold each setting's bounds.
 * The arrays are int[] for kind 1 and float[] for the other kinds. getFraction reads the current
 * value and normalizes it, and setFraction maps a fraction back and writes it, sometimes also
 * redrawing or re-preparing the page.
 */
package veldenia.ambi.pages;


import app.model.Scene;
import veldenia.ambi.util.UiUtils;
import app.log.DeviceLog;
import math.MathUtils;
import app.model.ManualControl;
import app.model.SensorSettings;
import slider.SliderModel;

/**
 * Each instance stays bound to one setting for its whole life, since every field is final.
 */
public final class SliderValueBinding extends SliderModel {
    // 0: daylight calibration, 1: control behaviour, 2: daylight settings, other: casa settings
    public final int kind;
    /**
     * Must be the page type that kind expects, or the cast in that case throws.
     */
    public final BaseScreenFragment target;
    /**
     * Selects the setting within the page and the slot to read in min and max.
     */
    public final int index;
    /**
     * Lower bounds, one per index; the element type must match kind, as the casts require.
     */
    public final Object min;
    public final Object max;

    public SliderValueBinding(BaseScreenFragment target, int index, Object min, Object max, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.min = min;
        this.max = max;
    }

    @Override
    public final float getFraction() {
        // Every case computes (value - min) / (max - min) and clamps it with clamp01; for example,
        // min 10, max 110 and a value of 60 give 0.5.
        float fraction = 0.0f;
        switch (this.kind) {
            case 0:
                DaylightCalibrationPage daylightCalibrationPage = (DaylightCalibrationPage) this.target;
                int i = this.index;
                SensorSettings sensorSettings = daylightCalibrationPage.calibration;
                // Index 0 reads sensitivity and any other index reads tolerance.
                float f = i == 0 ? sensorSettings.sensitivity : sensorSettings.tolerance;
                // The division expects the two bounds at an index to differ.
                float f2 = ((float[]) this.min)[i];
                return UiUtils.clamp01((f - f2) / (((float[]) this.max)[i] - f2));
            case 1:
                ControlBehaviourPage controlBehaviourPage = (ControlBehaviourPage) this.target;
                int i2 = this.index;
                // Index 0 reads startupDuration, 1 reads tapDuration and any other index reads
                // dimDuration. The int bounds are divided as floats because fraction is a float.
                if (i2 == 0) {
                    fraction = controlBehaviourPage.behaviourSettings.startupDuration;
                } else {
                    ManualControl manualControl = controlBehaviourPage.behaviourSettings;
                    fraction = i2 == 1 ? manualControl.tapDuration : manualControl.dimDuration;
                }
                int lower = ((int[]) this.min)[i2];
                return UiUtils.clamp01(
                        (fraction - lower) / (((int[]) this.max)[i2] -
                                lower));
            case 2:
                DaylightSettingsPage daylightSettingsPage =
                        (DaylightSettingsPage) this.target;
                int i3 = this.index;
                float f3;
                // Indices 1 to 5 each read their own scene getter, and any other index, such as 0,
                // falls through to getScale.
                if (i3 == 1) {
                    f3 = ((Scene) daylightSettingsPage.presenter.scene).getLevel();
                } else if (i3 == 2) {
                    f3 = ((Scene) daylightSettingsPage.presenter.scene).getCount();
                } else if (i3 == 3) {
                    f3 = ((Scene) daylightSettingsPage.presenter.scene).getProgress();
                } else if (i3 == 4) {
                    f3 = ((Scene) daylightSettingsPage.presenter.scene).getUnused();
                } else if (i3 != 5) {
                    f3 = ((Scene) daylightSettingsPage.presenter.scene).getScale();
                } else {
                    f3 = ((Scene) daylightSettingsPage.presenter.scene).getDisplayMode();
                }
                float[] fArr2 = (float[]) this.min;
                float f4 = fArr2[i3];
                return UiUtils.clamp01((f3 - f4) / (((float[]) this.max)[i3] - f4));
            // This branch covers every kind other than 0, 1 and 2 and casts the target to
            // CasaSettingsPage.
            default:
                CasaSettingsPage casaSettingsPage = (CasaSettingsPage) this.target;
                int i4 = this.index;
                // Most indices read from settings, but index 2 reads the page's own deadTime
                // field.
                switch (i4) {
                    case 0:
                        fraction = casaSettingsPage.settings.payloadSize;
                        break;
                    case 1:
                        fraction = casaSettingsPage.settings.saturation;
                        break;
                    case 2:
                        fraction = casaSettingsPage.deadTime;
                        break;
                    case 3:
                        // On/off settings count as exactly 1 or 0 before normalizing, so with
                        // bounds 0 and 1 the slider sits at one end.
                        if (casaSettingsPage.settings.allowFlickUnpair) {
                            fraction = 1.0f;
                            break;
                        }
                        fraction = 0.0f;
                        break;
                    case 4:
                        if (casaSettingsPage.settings.allowUnpair) {
                            fraction = 1.0f;
                            break;
                        }
                        fraction = 0.0f;
                        break;
                    case 5:
                        if (casaSettingsPage.settings.allowAdminUnpair) {
                            fraction = 1.0f;
                            break;
                        }
                        fraction = 0.0f;
                        break;
                    case 6:
                        if (casaSettingsPage.settings.allowUpdates) {
                            fraction = 1.0f;
                            break;
                        }
                        fraction = 0.0f;
                        break;
                    case 7:
                        if (casaSettingsPage.settings.alwaysVisible) {
                            fraction = 1.0f;
                            break;
                        }
                        fraction = 0.0f;
                        break;
                    case 8:
                        fraction = casaSettingsPage.settings.visibilityTime;
                        break;
                }
                // Logs the raw value before it is normalized.
                DeviceLog.info(this + " level ind=" + i4 + " value=" + fraction);
                float[] fArr3 = (float[]) this.min;
                float f5 = fArr3[i4];
                return UiUtils.clamp01((fraction - f5) / (((float[]) this.max)[i4] - f5));
        }
    }

    @Override
    public final void setFraction(float f) {
        switch (this.kind) {
            case 0:
                float[] fArr = (float[]) this.min;
                int i = this.index;
                float f2 = fArr[i];
                // The new value comes from MathUtils.interpolate, given this index's bounds and
                // the fraction.
                float interpolate = MathUtils.interpolate(((float[]) this.max)[i], f2, f, f2);
                DaylightCalibrationPage daylightCalibrationPage = (DaylightCalibrationPage) this.target;
                if (i == 0) {
                    daylightCalibrationPage.calibration.sensitivity = interpolate;
                } else {
                    daylightCalibrationPage.calibration.tolerance =
                            interpolate;
                }
                return;
            case 1:
                int[] iArr = (int[]) this.min;
                int i2 = this.index;
                int i3 = iArr[i2];
                // Unlike the other kinds, the value is computed here directly and rounded to an
                // int; for example, min 0, max 10 and a fraction of 0.34 give 3.4, which is stored
                // as 3.
                int round =
                        Math.round(f * (((int[]) this.max)[i2] - i3) +
                                i3);
                ControlBehaviourPage controlBehaviourPage = (ControlBehaviourPage) this.target;
                int i4 = this.index;
                // Index 0 writes startupDuration, 1 writes tapDuration and any other index writes
                // dimDuration, matching the reads in getFraction.
                if (i4 == 0) {
                    controlBehaviourPage.behaviourSettings.startupDuration = round;
                    return;
                } else if (i4 == 1) {
                    controlBehaviourPage.behaviourSettings.tapDuration = round;
                    return;
                } else {
                    controlBehaviourPage.behaviourSettings.dimDuration =
                            round;
                    return;
                }
            case 2:
                float[] fArr2 = (float[]) this.min;
                int i5 = this.index;
                float f3 = fArr2[i5];
                float interpolate2 = MathUtils.interpolate(((float[]) this.max)[i5], f3, f, f3);
                DaylightSettingsPage daylightSettingsPage = (DaylightSettingsPage) this.target;
                int ind = this.index;
                // Only the tint, playback speed and dim level writes redraw the graph, and the
                // tint, order and scene icon writes cut the value down to an int.
                if (ind == 1) {
                    ((Scene) daylightSettingsPage.presenter.scene).setOpacityValue(interpolate2);
                    return;
                } else if (ind == 2) {
                    ((Scene) daylightSettingsPage.presenter.scene).setTint((int) interpolate2);
                    daylightSettingsPage.redrawGraph();
                    return;
                } else if (ind == 3) {
                    ((Scene) daylightSettingsPage.presenter.scene).setPlaybackSpeed(interpolate2);
                    daylightSettingsPage.redrawGraph();
                    return;
                } else if (ind == 4) {
                    ((Scene) daylightSettingsPage.presenter.scene).setOrder((int) interpolate2);
                    return;
                } else if (ind != 5) {
                    ((Scene) daylightSettingsPage.presenter.scene).setDimLevel(interpolate2);
                    daylightSettingsPage.redrawGraph();
                    return;
                } else {
                    ((Scene) daylightSettingsPage.presenter.scene).setSceneIcon((int) interpolate2);
                    return;
                }
            default:
                float[] fArr3 = (float[]) this.min;
                int i6 = this.index;
                float f4 = fArr3[i6];
                float interpolate3 = MathUtils.interpolate(((float[]) this.max)[i6], f4, f, f4);

                // Logs both the incoming fraction and the value derived from it before writing.
                DeviceLog.info(this + " setLevel ind=" + i6 + " level=" + f + " value=" + interpolate3);

                CasaSettingsPage casaSettingsPage = (CasaSettingsPage) this.target;

                switch (i6) {
                    case 0:
                        // payloadSize, deadTime and visibilityTime are rounded to the nearest int; saturation keeps
                        // its float value.
                        casaSettingsPage.settings.payloadSize = Math.round(interpolate3);
                        return;
                    case 1:
                        casaSettingsPage.settings.saturation = interpolate3;
                        return;
                    case 2:
                        casaSettingsPage.deadTime = Math.round(interpolate3);
                        return;
                    case 3:
                        // Any interpolated value above 0 counts as on, and 0 or below counts as
                        // off.
                        casaSettingsPage.settings.allowFlickUnpair = interpolate3 > 0.0f;
                        // Each of the three unpair settings also sets checkUnpairable on the page;
                        // the other settings leave that flag unchanged.
                        casaSettingsPage.checkUnpairable = true;
                        return;
                    case 4:
                        casaSettingsPage.settings.allowUnpair = interpolate3 > 0.0f;
                        casaSettingsPage.checkUnpairable = true;
                        return;
                    case 5:
                        casaSettingsPage.settings.allowAdminUnpair = interpolate3 > 0.0f;
                        casaSettingsPage.checkUnpairable = true;
                        return;
                    case 6:
                        casaSettingsPage.settings.allowUpdates = interpolate3 > 0.0f;
                        return;
                    case 7:
                        casaSettingsPage.settings.alwaysVisible = interpolate3 > 0.0f;
                        // Only alwaysVisible also re-runs the page's onPrepareStart right after
                        // the write.
                        casaSettingsPage.onPrepareStart();
                        return;
                    case 8:
                        casaSettingsPage.settings.visibilityTime = Math.round(interpolate3);
                        return;
                    default:
                        return;
                }
        }
    }
}
