/*
 * Listens to a switch on a ControlBehaviourPage and turns a real change of its checked state into
 * a click on the anchor view. mode picks the setting compared: 0 is useLastLevels, 1 is enabled,
 * and any other value is activateTimersAfterStartup. With no behaviourSettings the setting counts
 * as false. When the switch already matches the setting nothing happens, so setting the switch to
 * the stored value does not start another click.
 */
package veldenia.ambi.pages;

import android.view.View;
import android.widget.CompoundButton;

public final class ToggleListener
    implements android.widget.CompoundButton.OnCheckedChangeListener
{

    public final View anchor;
    public final ControlBehaviourPage owner;
    /**
     * Selects which behaviour flag the checked state is compared with.
     */
    public final int mode;

    public ToggleListener(ControlBehaviourPage owner, View anchor, int mode)
    {
        this.mode = mode;
        this.owner = owner;
        this.anchor = anchor;
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean checked)
    {
        switch (mode)
        {
        case 0:
            ControlBehaviourPage controlbehaviourpage = owner;
            boolean flag = false;
            if (controlbehaviourpage.behaviourSettings != null)
            {
                flag = owner.behaviourSettings.useLastLevels;
            }
            if (flag != checked)
            {
                owner.onClick(anchor);
                return;
            }
            break;

        case 1:
            ControlBehaviourPage controlbehaviourpage1 = owner;
            boolean flag1 = false;
            if (controlbehaviourpage1.behaviourSettings != null)
            {
                flag1 = owner.behaviourSettings.enabled;
            }
            if (flag1 != checked)
            {
                owner.onClick(anchor);
                return;
            }
            break;

        default:
            ControlBehaviourPage controlbehaviourpage2 = owner;
            boolean flag2 = false;
            if (controlbehaviourpage2.behaviourSettings != null)
            {
                flag2 = owner.behaviourSettings.activateTimersAfterStartup;
            }
            if (flag2 != checked)
            {
                owner.onClick(anchor);
                return;
            }
            break;
        }
    }
}
