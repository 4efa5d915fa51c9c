/*
 * Builds the list of control-action types a user can pick for one ControlAction, and returns the
 * pick to the page that opened it. createChildView must run first, because it stores the container
 * that onPrepareStart fills; without it onPrepareStart does nothing. onPrepareStart works out
 * capability flags from the action's owner unit, its fixture and its network. It then inserts one
 * row per type, and a section header plus divider for each null entry. Only enabled rows get a
 * click listener. A click writes the chosen type into the control, tells parentPage to refresh its
 * done button and pops the back stack.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.log.DeviceLog;
import app.model.Cell;
import app.model.ControlAction;
import app.model.ControlActionType;
import app.model.Fixture;
import app.model.FirmwareGrade;
import app.model.SwitchScheme;
import app.model.Unit;
import app.ui2.HostActivity;
import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class ControlListPage extends BaseScreenFragment {

    public int titleArg;
    /**
     * Page notified after a selection; onClick calls it without a null check, so it must be set
     * before any row can be clicked.
     */
    public ControlActionEditPage parentPage;
    /**
     * Types to offer, in display order; a null entry stands for a section break rather than a
     * type.
     */
    public ControlActionType[] controls;
    public int mode;
    /**
     * The action being edited: its owner unit supplies the flags that enable rows, its current
     * type is passed to each row binding, and a click overwrites that type.
     */
    public ControlAction control;

    /**
     * When non-null, this text is the toolbar title as is, and titleResId and titleArg are
     * ignored.
     */
    public String title;

    public int titleResId;
    /**
     * Set by createChildView to the first child of the inflated page; rows are inserted into it by
     * index.
     */
    public ViewGroup container;

    @Override
    public final void onPrepareStart()
    {
        boolean add;
        boolean scene;
        boolean tapDial;
        boolean unit;
        boolean group;
        boolean proximity;
        boolean alarm;
        Network2 network;
        // Returning here when the view has not been created yet avoids inserting into a missing
        // container.
        View container = this.container;
        if (container == null)
        {
            return;
        }
        HostActivity componentActivity = (Casa)requireActivity();
        byte[] bytes = UiUtils.bytes;
        container.setBackgroundColor(componentActivity.getResources().getColor(2131099826, null));
        Unit unit2 = control.owner;
        Fixture device;
        if (unit2 != null)
        {
            device = unit2.mode;
        }
        else
        {
            device = null;
        }
        // The null test on device comes first so isLuminaire is only called on an existing
        // fixture; add is therefore false for an ownerless action.
        if (device != null && unit2.mode.isLuminaire())
        {
            add = true;
        }
        else
        {
            add = false;
        }
        if (unit2 != null)
        {
            network = unit2.context;
        }
        else
        {
            network = null;
        }
        // Flags hold: add, a luminaire owner; simple, hasCapability(null); scene, manual control enabled;
        // tapDial, sensors; unit, a non-empty isDemoOrExtended(true); group, root-cell groups
        // exist; proximity, regular firmware grade.
        boolean simple;
        if (network != null && network.hasCapability(null))
        {
            simple = true;
        }
        else
        {
            simple = false;
        }
        if (network != null && network.isManualControlEnabled())
        {
            scene = true;
        }
        else
        {
            scene = false;
        }
        if (network != null && network.hasSensors())
        {
            tapDial = true;
        }
        else
        {
            tapDial = false;
        }
        if (network != null && !network.isDemoOrExtended(true).isEmpty())
        {
            unit = true;
        }
        else
        {
            unit = false;
        }
        if (network != null && !((ArrayList)network.grid.groups()).isEmpty())
        {
            group = true;
        }
        else
        {
            group = false;
        }
        if (network != null && network.grade == FirmwareGrade.FirmwareGradeRegular)
        {
            proximity = true;
        }
        else
        {
            proximity = false;
        }
        // Insertion index into the container; starting at 2 puts every row after the container's
        // first two children, which must already exist, because ViewGroup.addView rejects an index
        // above its child count.
        int i = 2;
        for (ControlActionType type : this.controls)
        {
            if (type == null)
            {
                // A break takes two slots: with i = 2 the header goes to index 2, the divider to
                // 3, and i becomes 4.
                ViewGroup container2 = this.container;
                LinearLayout layout = UiUtils.createSectionHeader((Casa)requireActivity());
                int idx = i + 1;
                container2.addView(layout, i);
                ViewGroup container3 = this.container;
                LinearLayout divider = UiUtils.createDivider((Casa)requireActivity());
                i = i + 2;
                container3.addView(divider, idx);
            }
            else if (!proximity || type.typeId < 19)
            {
                // alarm ends up meaning "row is clickable"; types not named in the switch keep
                // true and are always enabled.
                alarm = true;
                switch (type.ordinal())
                {
                    case 1:
                    case 9:
                        alarm = add;
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 10:
                    case 19:
                        alarm = unit;
                        break;
                    case 6:
                    case 16:
                        alarm = simple;
                        break;
                    case 7:
                        alarm = group;
                        break;
                    case 11:
                    case 12:
                    case 13:
                        alarm = (tapDial && unit);
                        break;
                    case 14:
                        alarm = tapDial;
                        break;
                    case 15:
                        alarm = false;
                        // simple can only be true when network is non-null, so dereferencing
                        // network inside this branch cannot fail on a missing network.
                        if (simple)
                        {
                            Iterator iterator = ((ArrayList)network.grid.groups()).iterator();
                            while (true)
                            {
                                // The type is enabled as soon as one group matches, and disabled
                                // when the iterator runs out without a match.
                                if (iterator.hasNext())
                                {
                                    if (((Cell)iterator.next()).matches(null))
                                    {
                                        alarm = true;
                                        break;
                                    }
                                }
                                else
                                {
                                    alarm = false;
                                    break;
                                }
                            }
                        }
                        break;
                    case 21:
                        // battery switches that are not state buttons don't get this entry
                        if (device != null && device.isBatterySwitch() && device.switchScheme != SwitchScheme.SwitchSchemeStateButton)
                        {
                            // continue skips inflation as well, so the insertion index does not
                            // move and no row appears.
                            continue;
                        }
                        // falls through
                    case 17:
                        alarm = scene;
                        break;
                    case 18:
                        // Needs both manual control and at least one group.
                        alarm = (scene && group);
                        break;
                    default:
                        break;
                }

                View view = ((Casa)requireActivity()).getLayoutInflater().inflate(2131493130, null);
                ViewGroup container4 = this.container;
                int idx = i + 1;
                // Each row takes one slot, so i advances by one once the row is bound.
                container4.addView(view, i);
                View control = view.findViewById(R.id.control_item);
                // Disabled rows are still added, tagged and bound, so they remain visible, but
                // clicking them does nothing.
                if (alarm)
                {
                    control.setOnClickListener(this);
                }
                // The tag is how onClick recovers which type this row represents.
                control.setTag(type);
                View check = control.findViewById(R.id.control_checked);
                ((Casa)requireActivity()).ui.updateViewTint(check, true, false);
                // Without manual control, the Absence row shows an extra summary line.
                if (!scene && type == ControlActionType.ControlActionTypeAbsence)
                {
                    TextView summary = (TextView)view.findViewById(R.id.control_summary);
                    summary.setVisibility(View.VISIBLE);
                    summary.setText(2131821987);
                }

                // Passes the page mode, the control's current type and the enabled state, so the
                // shared binder can mark the selected row and style disabled ones.
                ControlActionEditPage.bindActionRow((Casa)requireActivity(), control, type, mode, this.control.getType(), alarm);
                i = idx;
            }
        }
    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DeviceLog.debug(this + "onCreateView");
        // The inflated page wraps the list; its first child is kept as the container that
        // onPrepareStart fills.
        ViewGroup fragment = UiUtils.inflatePage((Casa)requireActivity(), inflater, container, 2131493129, true);

        this.container = (ViewGroup)fragment.getChildAt(0);

        return fragment;
    }

    @Override
    public final void setupToolbarButtons()
    {
        super.setupToolbarButtons();
        PageActionBar controller = obtainToolbarController();
        if (controller != null)
        {
            String title = this.title;
            // Without an explicit title, one is built from titleResId with titleArg boxed as its
            // argument.
            controller.setTitle(title == null ? UiUtils.buildTitle((Casa)requireActivity(), this.titleResId, Integer.valueOf(this.titleArg)) : title);
        }
    }

    @Override
    public final void onClick(View view)
    {
        if (view.getTag() == "back")
        {
            HostActivity componentActivity = (Casa)requireActivity();
            byte[] bytes = UiUtils.bytes;
            componentActivity.getSupportFragmentManager().popBackStack();
            return;
        }
        // Only rows that received this listener in onPrepareStart reach here, so the tagged type
        // is always one that was enabled.
        if (view.getId() == R.id.control_item)
        {
            ControlActionType type = (ControlActionType)view.getTag();
            this.control.setType(type);
            this.parentPage.updateDoneButton();
            HostActivity componentActivity2 = (Casa)requireActivity();
            byte[] bytes2 = UiUtils.bytes;
            componentActivity2.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public final String toString()
    {
        return super.toString() + "{control=" + this.control + "} ";
    }
}
