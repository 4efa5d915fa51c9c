/*
 * Shows a control-options screen whose five buttons act on a network group. The buttons set the
 * smart switch, choose how units start up, or start pairing. onPrepareStart wires the buttons, and
 * onClick finds which one was pressed by its position in buttonIds, so the array order decides the
 * action. The group must be set before the view starts. Apart from the smart switch, which opens
 * its own page, every button closes this page afterwards.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;

import filters.NodeFilter;
import app.ui.handlers.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.log.DeviceLog;

import app.model.ControlActionType;
import app.model.SmartSwitchControl;
import app.model.Unit;
import app.model.UnitStartupMode;
import app.model.UnitTitle;

public class ControlOptionsPage extends BaseScreenFragment {
	
	/**
	 * Order matters: onClick treats index 0 as smart switch, 1 as last scene, 2 as default scene,
	 * 3 as last switch state and 4 as pairing.
	 */
	public final int[] buttonIds = new int[] {
	
		R.id.buttonSmartSwitch,
		R.id.buttonStartupLastScene,
		R.id.buttonStartupDefaultScene,
		R.id.buttonStartupLastSwitchState,
		R.id.buttonPair,
	};
	public Network2 group;

	@Override
	public final void onPrepareStart() {
		if (getView() == null)
			return;

		{
			Casa activity = (Casa) requireActivity();
			getView().setBackgroundColor(activity.getResources().getColor(2131099826, null));
		}

		for (int buttonId: buttonIds) {
			LinearLayout button = (LinearLayout) getView().findViewById(buttonId);
			// pairing is hidden when no controller is available
			if (buttonId == R.id.buttonPair && group.controller.bluetoothController == null && group.controller.cloudController == null) {
	            MorePage.setSiblingsVisible(0, button, false);
			} else {
				button.setOnClickListener(this);
				((Casa) requireActivity()).ui.updateViewTint((View)button.getChildAt(0), true, false);
			}
		}
	}

	@Override
	public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DeviceLog.debug(this + "onCreateView");
		// Wraps the inflated layout in a scroll view that fills the viewport, so short content
		// still fills the screen.
		ScrollView serr = new ScrollView((Casa) requireActivity());
		View root = inflater.inflate(R.layout.settings_control, container, false);
		serr.addView(root);
		serr.setFillViewport(true);
		
		return serr;
	}

	@Override
	public final void setupToolbarButtons() {
		super.setupToolbarButtons();

	    PageActionBar bar = obtainToolbarController();
		if (bar != null) {
	    	bar.setTitleRes(R.string.page_Options);
		}
	}

	@Override
	public final void onClick(View v) {
	    Object tag = v.getTag();
	    if (tag == "back") {
			Casa activity = (Casa) requireActivity();
	        activity.getSupportFragmentManager().popBackStack();
	    } else {
	    	int buttonIndex = 0;
	    	for (int buttonId: buttonIds) {
	    		if (buttonId == v.getId()) {
	    			break;
	    		}
	    		buttonIndex++;
	    	}
	    	// A view whose id is not in buttonIds runs off the end of the loop and is ignored.
	    	if (buttonIndex == buttonIds.length) {
	    		return;
	    	}
	    	if (group != null) {
	    		if (buttonIndex == 4) {
	    			group.controller.startPairing();
	    		} else if (buttonIndex == 0) {
		    		// Reuses the first unit that passes NodeFilter(13), or builds a new unit for
		    		// the group when none does.
		    		List<Unit> units = (List<Unit>) group.getUnits().stream().filter(new NodeFilter(13)).collect(Collectors.toList());
		    		Unit unit;
		    		boolean isNew = units.isEmpty();
		    		if (isNew) {
		    			unit = new Unit(group);
		    		} else {
		    			unit = units.get(0);
		    		}
		    		ControlActionEditPage smartSwitchPage = (PlaceholderPage) UI.openPage((Casa) requireActivity(), "SmartSwitchPage", PlaceholderPage.class, true, true, parentScreen, null, null);
		    		smartSwitchPage.isNew = true;
		    		smartSwitchPage.changed = true;
		    		smartSwitchPage.callback = new ResultCallback(this, unit, units, 8);
	    		    SmartSwitchControl switchInfo = unit.smartSwitch;
	    		    // A unit without a smart switch gets one with no action, so the edit page has
	    		    // a value to show.
	    		    if (switchInfo == null) {
						switchInfo = new SmartSwitchControl(unit, ControlActionType.ControlActionTypeNone);
	    		    }
	    		    smartSwitchPage.setAction(unit, switchInfo, 0, R.string.smartswitch_Title, null, 0);
	    		} else {
	    			for (Unit unit: (ArrayList<Unit>) group.getUnits()) {
						if (buttonIndex == 1) {
							unit.setStartupMode(UnitStartupMode.UnitStartupModeLast);
						} else if (buttonIndex == 2) {
							unit.setStartupMode(UnitStartupMode.UnitStartupModeDefault);
						} else if (buttonIndex == 3 && unit.online && !unit.copyModes().isEmpty()) {
							UnitTitle title = (UnitTitle)unit.copyModes().get(0);
							app.model.Bits128 state = unit.getState();
							title.setFallback(state);
							if (unit.mode.usesScene()) {
		    		            unit.setStartupScene(unit.sceneId);
							}
						}
					}
				}
			}
	    	// the smart switch page stays open on top
	    	if (buttonIndex == 0) {
	    		return;
	    	}
			// Every button other than the smart switch closes this page, even when group is null.
			Casa activity = (Casa) requireActivity();
	        activity.getSupportFragmentManager().popBackStack();
	    }
	}
}
