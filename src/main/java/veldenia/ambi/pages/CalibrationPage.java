/*
 * Edits a beacon configuration, either for a single unit when device is non-null or for the
 * network-wide default kept in the project settings when device is null. load must run before the
 * view is prepared, because onPrepareStart reads config and project. load works on a copy, so
 * nothing outside changes until the done action writes it back. Field edits, the enable toggle and
 * a cleared scene mark the page dirty and enable the done action, while the enable-all and
 * disable-all rows change networked units directly. run is the calibration tick: after 20 ticks it
 * averages trimmed RSSI samples from the Bluetooth connector into config's power and the power
 * field.
 */
package veldenia.ambi.pages;



import model.Network2;
import app.model.Scene;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import types.ControlTypes;
import app.log.DeviceLog;
import app.log.KeyboardLayoutListener;
import app.model.Beacon;
import app.model.ThrottledUpdater;
import app.model.TxPowerTable;
import app.model.Unit;
import net.torranor.NetworkSettings;
import app.tasks.DispatchTask;
import errors.ErrorLog;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This Page displays and changes the radio beacon configuration.
 */
public class CalibrationPage extends BaseScreenFragment implements Runnable {

	/**
	 * Network whose units, scenes and settings the page reads; the bulk enable and disable actions
	 * write to its units directly.
	 */
	public Network2 project;
	/**
	 * Null selects network-default mode; otherwise this is the unit whose own beacon is edited,
	 * and several views and the tx power list change with it.
	 */
	public Unit device;
	/**
	 * Working copy made in load; edits land here and reach the unit or the settings only when done
	 * is pressed.
	 */
	public Beacon config;
	/**
	 * Kept so that a rebuilt toolbar shows the done action again with the same enabled state.
	 */
	public boolean dirty;
	public ViewGroup rootView;

	public TextView txView;
	public TextInputEditText minLevelField;
	public TextInputEditText rssiField;
	public TextInputEditText levelField;
	public TextInputEditText nameField;
	public TextView sceneView;
	public TextView countView;
	
	/**
	 * Timer and task are cancelled and cleared by run once ticks reaches 20; ticks drives the
	 * progress text as ticks / 20.
	 */
	public Timer calibrationTimer;
	public boolean calibrating;
	public int ticks;
	public DispatchTask calibrationTask;

	@Override
	public final void onPrepareStart() {
		
		// The layout is created in createChildView; until then there is nothing to fill in.
		if (rootView == null) {
			return;
		}

		// Three views are shown only for the network default and one only for a single unit.
		if (device == null) {
			
			rootView.findViewById(2131296418).setVisibility(View.VISIBLE);
			rootView.findViewById(2131296404).setVisibility(View.VISIBLE);
			rootView.findViewById(2131296402).setVisibility(View.GONE);
		}
		else {
			rootView.findViewById(2131296418).setVisibility(View.GONE);
			rootView.findViewById(2131296404).setVisibility(View.GONE);
			rootView.findViewById(2131296402).setVisibility(View.VISIBLE);
		}

		nameField = (TextInputEditText) rootView.findViewById(2131296417);
		levelField = (TextInputEditText) rootView.findViewById(2131296412);
		minLevelField = (TextInputEditText) rootView.findViewById(2131296413);
		rssiField = (TextInputEditText) rootView.findViewById(2131296414);
		
		// Each field is filled before its listeners are attached, so the initial text does not
		// reach afterTextChanged and mark the page dirty.
		nameField.setText(config.uuid);
		nameField.addTextChangedListener(this);
		nameField.setOnEditorActionListener(this);
		
		// A zero value shows as an empty field so the hint is visible; on done an empty field
		// parses back to 0.
		levelField.setText(config.major != 0 ? Integer.toString(config.major) : "");
		levelField.addTextChangedListener(this);
		levelField.setOnEditorActionListener(this);

		minLevelField.setText(config.minor != 0 ? Integer.toString(config.minor) : "");
		minLevelField.addTextChangedListener(this);
		minLevelField.setOnEditorActionListener(this);

		rssiField.setText(config.power != 0 ? Integer.toString(config.power) : "");
		rssiField.addTextChangedListener(this);
		rssiField.setOnEditorActionListener(this);
		
		if (device != null) {
			// In unit mode the network default's values become hints, so an empty field shows what
			// the default holds.
			Beacon def = (Beacon) project.getSettings().data;
			if (def != null) {
				levelField.setHint(Integer.toString(def.major));
				minLevelField.setHint(Integer.toString(def.minor));
				rssiField.setHint(Integer.toString(def.power));
			}
			
			View views = rootView.findViewById(2131296493);
			views.setVisibility(View.VISIBLE);
			// Hides the sibling placed directly after that view in rootView, so this depends on
			// the layout's child order.
			views = rootView.getChildAt(rootView.indexOfChild(views) + 1);
			views.setVisibility(View.GONE);
		}

		((TextView) rootView.findViewById(2131296403)).setText(device == null ? 2131820607 : 2131820608);
		
		View enableRow = rootView.findViewById(2131296409);
		ToggleButton switchE = (ToggleButton) rootView.findViewById(2131296411);
		// The row and the toggle both drive config.enabled: a row click flips it in onClick, and
		// the toggle reports through CheckChangeListener.
		switchE.setChecked(config.enabled);
		enableRow.setEnabled(true);
		enableRow.setOnClickListener(this);
		switchE.setOnCheckedChangeListener(new CheckChangeListener(this, enableRow, 3));
		
		rootView.findViewById(2131296405).setOnClickListener(this);
		rootView.findViewById(2131296408).setOnClickListener(this);
		rootView.findViewById(2131296400).setOnClickListener(this);
		View rows = rootView.findViewById(2131296415);
		rows.setOnClickListener(this);
		rows.setOnLongClickListener(new BeaconLongClickListener(this));
		rootView.findViewById(2131296406).setOnClickListener(this);
		countView = (TextView) rootView.findViewById(2131296410);
		sceneView = (TextView) rootView.findViewById(2131296416);
		txView = (TextView) rootView.findViewById(2131296407);
		
		// Must come after countView, sceneView and txView are looked up above, since
		// refreshSummary writes to them.
		refreshSummary();
	}

	@Override
	public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle _bundle) {

		DeviceLog.debug(this + "onCreateView");
		View inflate = inflater.inflate(2131492897, container, false);

		ScrollView scrollView = new ScrollView((Casa) getActivity());
		scrollView.setBackgroundColor(((Casa) getActivity()).getResources().getColor(2131099826, null));
		scrollView.addView(inflate);

		rootView = (ViewGroup) inflate;
		
		inflate.addOnLayoutChangeListener(new KeyboardLayoutListener((Casa) getActivity(), this));

		return scrollView;
	}

	@Override
	public final void setupToolbarButtons() {
		super.setupToolbarButtons();
		
		PageActionBar controller = obtainToolbarController();
		if (controller != null) {
			controller.setTitle("iBeacon");
		}

		// Applies the current dirty flag to the done action after the toolbar is rebuilt.
		saveConfig(dirty);
	}
	
	/**
	 * Saves nothing: it only shows the toolbar's trailing action tagged done, enabled or not per
	 * the argument; the write happens in onClick on that tag.
	 */
	public final void saveConfig(boolean enabled) {

		PageActionBar controller = obtainToolbarController();
		if (controller != null) {
			controller.showTrailingText(UiUtils.getStringRes((Casa) getActivity(), 2131820659), "done", null, this, enabled);
		}
	}

	public final void load(Network2 _project, Unit _device) {

		project = _project;
		device = _device;

		// Uses the unit's own beacon in unit mode, else the network default; copying leaves the
		// source untouched until done.
		Beacon testConfig = _device != null ? _device.beacon : (Beacon) _project.getSettings().data;
		if (testConfig != null) {
			config = testConfig.copy();
		}

		// With no source beacon a blank one is made, and defaults are filled in only for the
		// network default, so a unit without a beacon starts from the blank Beacon's values.
		if (config == null) {
			config = new Beacon();
			if (device == null) {
				
				// Set some defaults
				config.uuid = "E32E691C-CA5A-4145-A322-F00A08216417";
				config.major = Math.min(100, 65535);
				config.minor = Math.min(0, 65535);
				config.txPower = 1;
				config.setPower(-75);
			}
		}

		// A fresh load is never dirty, so the done action starts disabled once the toolbar is set
		// up.
		dirty = false;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		// Any edit in the four fields enables done; the values are read only when done is pressed.
		saveConfig(true);
		dirty = true;
	}

	@Override
	public final void onClick(View view) {
		// Enable row: flips the flag and syncs the toggle so both show the same state.
		if (view.getId() == 2131296409) {
			config.enabled = !config.enabled;
			Checkable toggle = rootView.findViewById(2131296411);
			toggle.setChecked(config.enabled);

			saveConfig(true);
			dirty = true;
			return;
		}

		// Enable all: every networked unit gets an enabled beacon, created blank if it had none;
		// the change goes straight to the units through setBeacon on a copy, not through config or
		// the done action.
		if (view.getId() == 2131296408) {
			for (Unit item : (ArrayList<Unit>) project.getUnits()) {
				
				if (item.isNetworked()) {
					Beacon copy = item.beacon != null ? item.beacon.copy() : new Beacon();
					copy.enabled = true;
					item.setBeacon(copy);
				}
			}

			refreshSummary();
			return;
		}

		// Disable all: units with no beacon are skipped, since there is nothing to switch off.
		if (view.getId() == 2131296405) {
			for (Unit unit : (ArrayList<Unit>) project.getUnits()) {
				if (unit.isNetworked() && unit.beacon != null) {
					Beacon copy = unit.beacon.copy();
					copy.enabled = false;
					unit.setBeacon(copy);
				}
			}
			
			refreshSummary();
			return;
		}
		
		if (view.getId() == 2131296400) {
			// This click only opens a dialog; its DialogActionListener receives the answer.
			UiUtils.showDialog((Casa) getActivity(), "calibrate", -1, 2131820604, 2131820705, new DialogActionListener(1, this), 2131820638, null);
			return;
		}

		if (view.getId() == 2131296415) {
			// Opens the scene picker with the current scene preselected; the choice comes back
			// through ListUpdateListener kind 0.
			ItemSelectPage selectPage = (ItemSelectPage) UI.openPage((Casa) getActivity(), "SceneSelectPage", ItemSelectPage.class, true, true, parentScreen, null, null);

			ArrayList scenes = project.getScenes();
			ArrayList selected = new ArrayList();

			Scene scene = config.scene;
			if (scene != null) {
				selected.add(scene);
			}

			selectPage.setItems(scenes, selected, 1, new ListUpdateListener(this, 0));
			return;
		}

		if (view.getId() == 2131296406) {
			ItemSelectPage selectPage2 = (ItemSelectPage) UI.openPage((Casa) getActivity(), "TxSelectPage", ItemSelectPage.class, true, true, parentScreen, null, null);

			ArrayList items = new ArrayList();
			ArrayList selected2 = new ArrayList();
			for (int data : ControlTypes.getTypes(9)) {
				// Value 1 is offered only for a single unit; refreshSummary shows it there as the
				// network default's tx power.
				if (device != null || data != 1) {
					TxItem item2 = new TxItem(this, data);
					items.add(item2);

					if (config.txPower == data) {
						selected2.add(item2);
					}
				}
			}
			
			selectPage2.setItems(items, selected2, 1, new ListUpdateListener(this, 1));

			selectPage2.headerText = UiUtils.getStringRes((Casa) getActivity(), 2131820606);
			return;
		}

		if (view.getId() == 2131820652) {

			// Clears both the scene reference and its id, then marks the page dirty.
			config.scene = null;
			config.sceneId = 0;
			dirty = true;
			
			refreshSummary();
			saveConfig(true);
			return;
		}

		if (view.getTag() == "back") {

			UiUtils.dismissPage(rootView, (Casa) getActivity(), parentScreen);
			((Casa) getActivity()).getSupportFragmentManager().popBackStack();
			return;
		}

		if (view.getTag() == "done") {

			// Empty or non-numeric fields become 0 and values are capped at 65535, so 70000
			// becomes 65535 and an empty field 0; negative numbers pass the cap unchanged.
			config.major = Math.min(parseIntOrZero(levelField), 65535);
			config.minor = Math.min(parseIntOrZero(minLevelField), 65535);
			config.setPower(parseIntOrZero(rssiField));

			if (device != null) {
				// In unit mode the working copy itself is handed to the unit.
				device.setBeacon(config);
			}
			else {
				
				String name = UiUtils.textOf(nameField).trim();
				// The name is trimmed first, so a blank or all-space entry clears the uuid instead
				// of storing spaces.
				if (name.isEmpty()) {
					config.uuid = null;
				}
				else {
					config.uuid = name;
				}
				
				NetworkSettings settings = project.getSettings();
				Beacon beacon = config;
				// Only when the beacon differs from the stored one by equals are the settings
				// replaced, marked modified and listeners told with code 1, so an unchanged save
				// causes no update.
				if (!Objects.equals(beacon, (Beacon) settings.data)) {
					settings.data = beacon;
					settings.markModified();
					ThrottledUpdater owner = (Network2) settings.target;
					owner.dispatchToListeners(1, owner);
				}
			}

			// Both modes close the page the same way after saving.
			UiUtils.dismissPage(rootView, (Casa) getActivity(), parentScreen);
			((Casa) getActivity()).getSupportFragmentManager().popBackStack();
		}
	}
	
	/* Advances the calibration progress; at the end the averaged RSSI samples become the beacon power */
	@Override
	public final void run() {
		
		// Progress is ticks / 20, so tick 5 passes 0.25 and tick 20 passes 1.0.
		ticks++;
		((Casa) getActivity()).ui.getOcchioPage().setProgressText(UiUtils.getStringRes((Casa) getActivity(), 2131820603), UiUtils.formatProgress(ticks / 20.0F));
		
		// Task and timer are cancelled and cleared so no further tick runs once 20 is reached.
		if (ticks >= 20) {
			
			TimerTask task = calibrationTask;
			if (task != null) {
				task.cancel();
				calibrationTask = null;
			}
	        
	        if (calibrationTimer != null) {
	        	calibrationTimer.purge();
	        	calibrationTimer.cancel();
	        	calibrationTimer = null;
			}
	        
			calibrating = false;

			((Casa) getActivity()).ui.closeOcchio();
			// -75 stays the power when no samples were collected.
			int power = -75;
			Beacon beacon = config;
			BluetoothConnector connector = ((Casa) getActivity()).bluetoothConnector;

			connector.connectedGateway = null;

			// Sorting first makes the trimmed sublist drop the weakest and strongest readings.
			Collections.sort(connector.rssiSamples);
			int size = connector.rssiSamples.size();
			
			if (size > 0) {
				// Drop the lowest and highest 20% of the samples
				int skip = Math.round(size * 0.2F);
				// Rounding decides how many go: 10 samples give skip 2 and keep indexes 2 to 7,
				// six values; 3 samples give skip 1 and keep one; 1 or 2 samples give skip 0 and
				// keep all.
				List<Integer> stripped = connector.rssiSamples.subList(skip, size - skip);
				connector.rssiSamples = null;
				
				int rssi_agg = 0;
				for (int val : stripped) {
					rssi_agg += val;
				}

				// Integer division truncates toward zero, so a sum of -151 over 2 samples gives
				// -75.
				power = rssi_agg / stripped.size();
			}

			beacon.setPower(power);
			// Shows the value as stored by setPower rather than the raw average.
			rssiField.setText(beacon.power + "");
		}
		calibrating = false;
	}

	/**
	 * Returns 0 for empty text, non-numeric text, surrounding spaces or values outside the int
	 * range, because Integer.parseInt throws NumberFormatException on all of them.
	 */
	public static int parseIntOrZero(EditText field) {
		int value = 0;
		try {
			value = Integer.parseInt(field.getText().toString());
		}
		catch (NumberFormatException _e) {}

		return value;
	}

	public final void refreshSummary() {
		
		// Counts units whose beacon exists and is enabled, shown as enabled over total, e.g. 3/5.
		int enabledCount = 0;
		for (Unit unit : (ArrayList<Unit>) project.getUnits()) {
			Beacon unitBeacon = unit.beacon;
			if (unitBeacon != null && unitBeacon.enabled) {
				enabledCount++;
			}
		}
		countView.setText(enabledCount + "/" + ((ArrayList<Unit>) project.getUnits()).size());
		sceneView.setText(config.scene != null ? config.scene.name : "");
		
		if (device != null) {
			// In unit mode tx power 1 stands for the network default's value, falling back to 1
			// when no default exists, and is passed to ErrorLog.showError instead of getting the
			// plain text colour.
			if (config.txPower == 1) {
				int power = 1;
				Beacon beacon = (Beacon) project.getSettings().data;
				if (beacon != null) {
					power = beacon.txPower;
				}

				txView.setText(TxPowerTable.describeTxPower(power));
				ErrorLog.showError((Casa) getActivity(), 2131099828, null, txView);
			}
			else {
				txView.setText(TxPowerTable.describeTxPower(config.txPower));
				txView.setTextColor(-16777216);
			}
		}
		else {
			txView.setText(TxPowerTable.describeTxPower(config.txPower));
			txView.setTextColor(-16777216);
		}
	}

}
