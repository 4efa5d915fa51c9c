/*
 * Keeps a settings switch in step with a LampPage unit setting. The mode chooses which stored flag
 * is compared with the new checked state, and only a mismatch calls the page's onClick with the
 * stored view, leaving the actual change to that handler. A checked state that already matches the
 * stored value, such as one set while binding, does nothing.
 */
package veldenia.ambi.pages;

import android.view.View;
import android.widget.CompoundButton;

public final class SettingToggleListener
        implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final LampPage owner;
    public final View view;

    public SettingToggleListener(LampPage owner, View view, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (mode) {
            case 0:
                // Modes 0, 3, 4 and the default compare the negated disabled flag, so checked
                // means enabled. Example: with toggleDisabled false and the switch unchecked, true
                // != false holds and onClick runs.
                if (!this.owner.unit.getSwitchConfigOrCreate().toggleDisabled != isChecked) {
                    this.owner.onClick(this.view);
                }

                break;
            case 1:
                if (this.owner.unit.getSwitchConfigOrCreate().longPressAllOff != isChecked) {
                    this.owner.onClick(this.view);
                }

                break;
            case 2:
                if (this.owner.unit.getSwitchConfigOrCreate().isInvertedPressState() != isChecked) {
                    this.owner.onClick(this.view);
                }

                break;
            case 3:
                if (!this.owner.unit.pushButtonToggleDisabled != isChecked) {
                    this.owner.onClick(this.view);
                }

                break;
            case 4:
                if (!this.owner.unit.getBooleanSetting("presence.disabled") != isChecked) {
                    this.owner.onClick(this.view);
                }

                break;
            // Any mode other than 0 to 4 lands here.
            default:
                if (!this.owner.unit.getBooleanSetting("lux.disabled") != isChecked) {
                    this.owner.onClick(this.view);
                }

                break;
        }
    }
}
