/*
 * Applies a slider value to a light, with the mode choosing which property is set, and opens a
 * dialog for typing a value. In applyValue, the fragment's device takes priority whenever it is
 * set. Otherwise the stored Controllable is changed, and if both are missing nothing happens.
 * Modes 4 to 7 read the current color or XY from the Controllable and change one component. The
 * other modes set a single value or update the device's Bits128 state. animateTo opens the same
 * entry dialog in every mode, varying the maximum and the DispatchConsumer code.
 */
package veldenia.ambi.pages;

import android.graphics.Color;
import android.graphics.PointF;

import app.model.Bits128;
import app.model.Controllable;
import app.model.FixtureColorSource;
import app.model.FixtureControl;
import app.model.SliderControl;
import veldenia.ambi.util.UiUtils;

import java.util.function.Function;

public final class SliderController {
    /**
     * The target when the fragment has no device. Modes 4 to 7 also read it for the current color
     * or XY, even when the device is the target.
     */
    public final Controllable color;
    public final int mode;
    public final ControlListFragment page;
    /**
     * Passed to updateControlState for device writes and to the entry dialog. In mode 0 it has to
     * be a SliderControl for a dialog to open.
     */
    public final FixtureControl source;

    public SliderController(ControlListFragment controlListFragment, Controllable controllable, FixtureControl fixtureControl, int i) {
        this.mode = i;
        this.page = controlListFragment;
        this.color = controllable;
        this.source = fixtureControl;
    }

    /**
     * The same as the other constructor with the two middle parameters swapped; both store
     * identical fields.
     */
    public SliderController(ControlListFragment controlListFragment, FixtureControl fixtureControl, Controllable controllable, int i) {
        this.mode = i;
        this.page = controlListFragment;
        this.source = fixtureControl;
        this.color = controllable;
    }

    public final void applyValue(float f) {
        Controllable controllable;
        Bits128 bits128;
        int i = this.mode;
        FixtureControl fixtureControl = this.source;
        Controllable controllable2 = this.color;
        ControlListFragment controlListFragment = this.page;
        switch (i) {
            case 0:
                // When there is a device, its state is rebuilt from the control and f, then sent
                // with setState; the Controllable is not touched.
                if (controlListFragment.device != null) {
                    bits128 = controlListFragment.updateControlState(fixtureControl, f);
                    controlListFragment.device.setState(bits128, null);
                    return;
                } else if (controllable2 != null) {
                    controllable2.setLevelValue(f);
                    return;
                } else {
                    return;
                }
            case 1:
                if (controlListFragment.device != null) {
                    bits128 = controlListFragment.updateControlState(fixtureControl, f);
                    controlListFragment.device.setState(bits128, null);
                    return;
                } else if (controllable2 != null) {
                    // Unlike mode 0, the value goes through snapToStep with 63 before setAlpha.
                    controllable2.setAlpha(ControlListFragment.snapToStep(f, 63.0f));
                    return;
                } else {
                    return;
                }
            case 2:
                if (controlListFragment.device != null) {
                    bits128 = controlListFragment.updateControlState(fixtureControl, f);
                    controlListFragment.device.setState(bits128, null);
                    return;
                } else if (controllable2 != null) {
                    controllable2.setLevelValue(f);
                    return;
                } else {
                    return;
                }
            case 3:
                if (controlListFragment.device != null) {
                    Bits128 updateControlState = controlListFragment.updateControlState(fixtureControl, f);
                    // The selector is written into the same Bits128 before setState, so the device
                    // receives the new slider value and the selector value 0 together. If the
                    // device mode has no color source control, only the slider value is sent.
                    FixtureControl fixtureControl2 = controlListFragment.device.mode.colorSourceControl;
                    if (fixtureControl2 != null) {
                        FixtureColorSource colorSource = FixtureColorSource.FixtureColorSourceTemperature;
                        fixtureControl2.writeValue(0, updateControlState);
                    }
                    controlListFragment.device.setState(updateControlState, null);
                    return;
                } else if (controllable2 != null) {
                    // Example: a range of {2700, 6500} with f = 0.5 gives round(0.5 * 3800 + 2700)
                    // = 4600, which is passed to setBrightness.
                    int[] iArr = new int[2];
                    controllable2.getKelvinRange(iArr);
                    int i2 = iArr[0];
                    controllable2.setBrightness(Math.round((f * (iArr[1] - i2)) + i2));
                    return;
                } else {
                    return;
                }
            case 4:
                controlListFragment.getClass();
                // Without a Controllable the base color is 0, so the HSV read gives saturation 0.
                int argb = controllable2 != null ? controllable2.getColor() : 0;
                float[] fArr = {0.0f, 0.0f, 1.0f};
                Color.colorToHSV(argb, fArr);
                // The hue is f * 360, capped at 359.99 so that f = 1 stays below 360. f = 0.25
                // gives a hue of 90. Saturation is kept and the value is forced to 1.
                float[] fArr2 = {Math.min(f * 360.0f, 359.99f), fArr[1], 1.0f};
                int HSVToColor = Color.HSVToColor(fArr2);
                // The device wins when present, and the Controllable is the fallback.
                controllable = controlListFragment.device;
                if (controllable == null) {
                    controllable = controllable2;
                }
                UiUtils.applyColor(HSVToColor, controllable);
                return;
            case 5:
                controlListFragment.getClass();
                int argb2 = controllable2 != null ? controllable2.getColor() : 0;
                float[] fArr3 = {0.0f, 0.0f, 1.0f};
                Color.colorToHSV(argb2, fArr3);
                // The hue is kept and the saturation becomes f, with negative values raised to 0.
                // The value is again forced to 1.
                float[] fArr4 = {fArr3[0], Math.max(0.0f, f), 1.0f};
                int HSVToColor2 = Color.HSVToColor(fArr4);
                controllable = controlListFragment.device;
                if (controllable == null) {
                    controllable = controllable2;
                }
                UiUtils.applyColor(HSVToColor2, controllable);
                return;
            case 6:
                controlListFragment.getClass();
                PointF pointF = new PointF();
                // With no Controllable the current point is (0, 0), so y falls back to toUnit(0).
                if (controllable2 != null) {
                    pointF.set(controllable2.getXY());
                } else {
                    pointF.set(0.0f, 0.0f);
                }
                controllable = controlListFragment.device;
                if (controllable == null) {
                    controllable = controllable2;
                }
                if (controllable != null) {
                    // Only x changes; the existing y goes through UiUtils.toUnit before being
                    // passed back.
                    controllable.setXY(f, UiUtils.toUnit(pointF.y));
                    return;
                }
                return;
            case 7:
                controlListFragment.getClass();
                PointF pointF2 = new PointF();
                if (controllable2 != null) {
                    pointF2.set(controllable2.getXY());
                } else {
                    pointF2.set(0.0f, 0.0f);
                }
                controllable = controlListFragment.device;
                if (controllable == null) {
                    controllable = controllable2;
                }
                if (controllable != null) {
                    // This mirrors mode 6: x is kept through toUnit and y takes f.
                    controllable.setXY(UiUtils.toUnit(pointF2.x), f);
                    return;
                }
                return;
            case 8:
                if (controlListFragment.device != null) {
                    bits128 = controlListFragment.updateControlState(fixtureControl, f);
                    controlListFragment.device.setState(bits128, null);
                    return;
                } else if (controllable2 != null) {
                    controllable2.setVolume(f);
                    return;
                } else {
                    return;
                }
            default:
                if (controlListFragment.device != null) {
                    Bits128 updateControlState2 = controlListFragment.updateControlState(fixtureControl, f);
                    FixtureControl fixtureControl3 = controlListFragment.device.mode.colorSourceControl;
                    if (fixtureControl3 != null) {
                        FixtureColorSource colorSource2 = FixtureColorSource.FixtureColorSourceTemperature;
                        // This matches mode 3 but writes 1 into the color source control instead
                        // of 0.
                        fixtureControl3.writeValue(1, updateControlState2);
                    }
                    controlListFragment.device.setState(updateControlState2, null);
                    return;
                } else if (controllable2 != null) {
                    // Without a device the same f sets the fade, then goes through snapToStep with
                    // 100 before setting the alpha.
                    controllable2.setFade(f);
                    controllable2.setAlpha(ControlListFragment.snapToStep(f, 100.0f));
                    return;
                } else {
                    return;
                }
        }
    }

    /**
     * Every branch passes title, value, hint, callback and source through unchanged. The
     * DispatchConsumer code is the mode plus 3, except that mode 2 uses 2 and unlisted modes use
     * 11.
     */
    public final void animateTo(CharSequence title, float value, String hint, Function callback) {
        switch (this.mode) {
            case 0: {
                FixtureControl fixtureControl = this.source;
                // Sources that are not SliderControls open no dialog in mode 0.
                if (fixtureControl instanceof SliderControl) {
                    SliderControl sliderControl = (SliderControl) fixtureControl;
                    float max;
                    // A positive mask is used directly as the maximum. Otherwise the control's
                    // range is scaled: a range from 0 to 1 with a page scale of 100 gives a
                    // maximum of 100.
                    if (sliderControl.getMask() > 0L) {
                        max = sliderControl.getMask();
                    } else {
                        float range = sliderControl.rangeEnd - sliderControl.rangeStart;
                        max = this.page.scale * range;
                    }
                    ControlListFragment.showEnterValueDialog(this.page, title, value, hint, callback, this.source, max, new DispatchConsumer(3, this));
                }
                return;
            }
            case 1:
                ControlListFragment.showEnterValueDialog(this.page, title, value, hint, callback, this.source, 63.0f, new DispatchConsumer(4, this));
                return;
            case 2: {
                // The maximum is the source mask when there is a device, 255 for a Controllable
                // alone, and 100 when there is neither.
                float max = this.page.device != null ? this.source.getMask() : this.color != null ? 255.0f : 100.0f;
                ControlListFragment.showEnterValueDialog(this.page, title, value, hint, callback, this.source, max, new DispatchConsumer(2, this));
                return;
            }
            case 3:
                ControlListFragment.showEnterValueDialog(this.page, title, value, hint, callback, this.source, 100.0f, new DispatchConsumer(5, this));
                return;
            case 4:
                ControlListFragment.showEnterValueDialog(this.page, title, value, hint, callback, this.source, 360.0f, new DispatchConsumer(6, this));
                return;
            case 5:
                ControlListFragment.showEnterValueDialog(this.page, title, value, hint, callback, this.source, 100.0f, new DispatchConsumer(7, this));
                return;
            case 6:
                ControlListFragment.showEnterValueDialog(this.page, title, value, hint, callback, this.source, 1000.0f, new DispatchConsumer(8, this));
                return;
            case 7:
                ControlListFragment.showEnterValueDialog(this.page, title, value, hint, callback, this.source, 1000.0f, new DispatchConsumer(9, this));
                return;
            case 8:
                ControlListFragment.showEnterValueDialog(this.page, title, value, hint, callback, this.source, 100.0f, new DispatchConsumer(10, this));
                return;
            default:
                ControlListFragment.showEnterValueDialog(this.page, title, value, hint, callback, this.source, 100.0f, new DispatchConsumer(11, this));
                return;
        }
    }
}
