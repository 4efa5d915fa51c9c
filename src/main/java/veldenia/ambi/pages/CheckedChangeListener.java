/*
 * Passes the checked-state change of a checkbox or switch to one of three pages, chosen by kind.
 * Kind 0 forwards a click to a ControlActionEditPage when an action parameter differs from the new
 * state. Kind 1 sets a fixture control or controllable to full or zero level. Any other kind
 * compares the button with a gateway flag and forwards a click on the button's parent to a
 * LampPage. What host, payload and extra must hold depends on kind.
 */
package veldenia.ambi.pages;

import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import app.dali.DaliGateway;
import app.model.ActionParameter;
import app.model.Bits128;
import app.model.Controllable;
import app.model.FixtureControl;
import app.model.Unit;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final Fragment host;
    public final Object payload;
    public final Object extra;
    /**
     * 0 and 1 pick their own branches and every other value takes the default branch; payload and
     * extra are cast to that branch's types.
     */
    public final int kind;

    public CheckedChangeListener(Fragment host, Object payload, Object extra, int kind) {
        super();
        this.kind = kind;
        this.host = host;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (kind) {
            case 0: {
                ControlActionEditPage page = (ControlActionEditPage) this.host;
                // The click is forwarded only when the stored boolean differs from isChecked, so
                // setting the box to match the model triggers nothing.
                if (((Boolean) page.action.getProperty((ActionParameter) this.payload)).booleanValue() != isChecked) {
                    page.onClick((View) this.extra);
                }
                break;
            }
            case 1: {
                ControlListFragment fragment = (ControlListFragment) host;
                Unit device = fragment.device;
                // With a device, the level goes through updateControlState and the device's
                // setState, and the break skips the Controllable path; only without a device is
                // extra used.
                if (device != null) {
                    // Checked maps to full level 1.0 and unchecked to 0.0.
                    float level = isChecked ? 1.0F : 0.0F;
                    Bits128 state = fragment.updateControlState((FixtureControl) payload, level);
                    fragment.device.setState(state, null);
                    break;
                }
                Controllable controllable = (Controllable) extra;
                if (controllable != null) {
                    controllable.setLevelValue(isChecked ? 1.0F : 0.0F);
                }
                break;
            }
            default: {
                LampPage lampPage = (LampPage)host;
                int id = button.getId();
                // payload must hold at least seven view ids; slots 0 to 6 pair in order with the
                // gateway flags tested below.
                int[] ids = (int[])payload;
                DaliGateway gateway = (DaliGateway) extra;
                boolean check = false;
                // A null gateway counts as every flag being off, and a button id matching no slot
                // returns without any click.
                if (id == ids[0]) {
                    check = gateway != null && gateway.bit3Enabled;
                } else if (id == ids[1]) {
                    check = gateway != null && gateway.bit4Enabled;
                } else if (id == ids[2]) {
                    check = gateway != null && gateway.bit6Enabled;
                } else if (id == ids[3]) {
                    check = gateway != null && gateway.bit7Enabled;
                } else if (id == ids[4]) {
                    check = gateway != null && gateway.bit8Enabled;
                } else if (id == ids[5]) {
                    check = gateway != null && gateway.bit10Enabled;
                } else if (id == ids[6]) {
                    check = gateway != null && gateway.dt1Enabled;
                } else {
                    return;
                }
                if (check != isChecked) {
                    // The click goes to the button's parent view rather than the button itself.
                    lampPage.onClick((View) button.getParent());
                }
                break;
            }
        }
    }
}
