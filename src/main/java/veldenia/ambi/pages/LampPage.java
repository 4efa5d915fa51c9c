/*
 * Builds and drives a settings page for one Unit. pageType (1, 2, 3 or 4), the unit's fixture and
 * that fixture's hidden-section keys decide which sections appear. setUnit must run before the
 * page is shown: it stores the unit, its first four modes, a new child-controller list and an
 * optional input to replay. onPrepareStart then fills each section and binds rows to this page,
 * whose onClick and onLongClick dispatch taps and popup choices by view id or tag. Label and row
 * views are kept in pairs in rowViews and rowIds so they can be enabled or disabled together.
 * Network and unit events received between onStart and onStop refresh rows, find the unit again
 * after a reload, or close the page.
 */
package veldenia.ambi.pages;



import model.Network2;
import app.model.Scene;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.ui2.HostActivity;
import app.actions.ActionDispatcher;
import veldenia.ambi.core.view.HeaderTextButtonView;
import veldenia.ambi.core.view.InfoView;
import veldenia.ambi.core.view.VirtualNodeView;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.ble.Command;
import app.ble.FunctionCode;
import app.ble.StatusField;
import app.ble.UnitCommandQueue;
import app.log.DeviceLog;
import app.log.DialogClickListener;
import app.bluetooth.gatt.BaseGateway;
import app.bluetooth.gatt.FirmwareUpdater;
import app.bluetooth.gatt.InputType;
import app.dali.DaliGateway;
import app.ui.ButtonSlot;
import app.device.Device;
import app.device.DeviceController;
import tasks.ActionFilter;
import layout.ViewHolder;
import app.recyclerview.ViewBinder;
import app.ui.listeners2.ItemClickListener;
import app.model.Displayable;
import app.model.ButtonAction;
import app.model.ButtonConfig;
import app.model.ButtonConfig2;
import app.model.Cell;
import app.model.ChangeEvent;
import app.model.ControlAction;
import app.model.ControlActionType;
import app.model.ControlPriority;
import app.model.FirmwareGrade;
import app.model.FirmwareVariant;
import app.model.Fixture;
import app.model.FixtureControl;
import app.model.FixtureType;
import app.model.KeyRole;
import app.model.Beacon;
import app.model.ManualControl;
import app.model.ManualControlBehaviour;
import app.model.Parameter;
import app.model.ParameterDirection;
import app.model.ParameterOption;
import app.model.ParameterValueType;
import app.model.RoomPhoto;
import app.model.UnitBinding2;
import app.model.SceneMember;
import app.model.SensorControl;
import app.model.SensorSettings;
import app.model.SmartSwitchControl;
import app.model.SwitchConfig;
import app.model.SwitchListener;
import app.model.SwitchScheme;
import app.model.Unit;
import app.model.UnitElement;
import app.model.UnitStartupMode;
import app.model.UnitTitle;
import app.model.MultiStateListener;
import app.model.Vendor;
import app.ui.handlers.ResultCallback;
import app.pairing.SelectionState;
import app.messaging.MessagingHelper;
import errors.ErrorLog;
import app.tasks.DispatchTask;
import types.ControlTypes;
import app.vnode.NodeController;
import app.vnode.NodeState;
import app.vnode.VNodeConfig;
import app.vnode.VNodeType;

import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONObject;

public class LampPage extends BaseScreenFragment implements View.OnLongClickListener, Refreshable, PageCallback, SwitchListener, ViewBinder {
    /**
     * Set in the info section of onPrepareStart. onUnitChanged later overwrites it with the
     * template's model, or the mode's model when no template is set.
     */
    public TextView fixtureTypeText;
    /**
     * Decides what the id row shows: FALSE shows the fixture model, TRUE shows the hex address
     * that was just copied. onPrepareStart resets it to FALSE each time it builds the info
     * section.
     */
    public Boolean copiedToClipboard;
    /**
     * Set by onNetworkUpdated for the unit's own network and cleared by onNetworkLoaded. Only a
     * load that follows such an update finds the unit again and rebuilds the page.
     */
    public boolean awaitingUnitSwitch;
    /**
     * Becomes true once onTextValue sees text matching the name field. onEditorAction writes the
     * field back to the unit only while it is true, so a field the user never typed into never
     * renames the unit.
     */
    public boolean nameEdited;
    /**
     * The switch button whose action popup is open. onResume re-highlights its row, and the next
     * non-menu click in onClick clears it before applying the chosen option to that button.
     */
    public ButtonConfig2 selectedButton;
    /**
     * While true, onClick treats every click as a choice from the manual-control behaviour picker
     * and returns before any other handling.
     */
    public boolean behaviourMenuOpen;
    public TextView luxText;
    public InputType pendingAction;
    public LinearLayout virtualNodeContainer;
    public BluetoothConnector bluetoothConnector;
    /**
     * The view whose long press opened the single-option clear menu. The clear choice in onClick
     * uses it to decide whether a parameter, the priority row or the scene row is cleared, and
     * then sets it back to null.
     */
    public View longClickedView;
    /**
     * Used as the prefilled fixture id in changeProfile when the templateId file cannot be read or
     * has no id field.
     */
    public int defaultProfileId;
    public File templateFile;
    public androidx.activity.result.ActivityResultLauncher permissionLauncher;
    public androidx.activity.result.ActivityResultLauncher imageLauncher;
    /**
     * Polls parameters when $parameters_read is above 1. onPrepareStart cancels and replaces it on
     * every rebuild, and onStop cancels it and sets it to null.
     */
    public Timer pollTimer;
    public Unit unit;
    /**
     * Holds at most four of the unit's modes. When the unit has more, this is a subList view of
     * the unit's own list, not a separate copy.
     */
    public List modeList;
    /**
     * The unit's node controller, or null when the unit has none, in which case the virtual node
     * section is hidden.
     */
    public NodeController virtualNodeGroup;
    public TextView selectedModeView;
    public TextInputEditText nameInput;
    public TextView idLabel;
    public TextView idValueText;
    public ImageView iconView;
    public ImageView switchImage;
    public CheckBox switchCheckBox;
    public TextView iconPlaceholder;
    /**
     * Control views created by onPrepareStart for the startup and min/max sliders and the extra
     * sensor controls. setActive, isActive and onDestroy walk this list. It stays null until
     * setUnit runs.
     */
    public ArrayList childControllers;
    /**
     * Eight label/row pairs. Each even index holds a label TextView and the following odd index
     * holds its LinearLayout row. A slot stays null while its section is hidden, and
     * updateRowIcons skips null pairs.
     */
    public final View[] rowViews = new View[16];
    /**
     * Layout ids for the rowViews slots, written by onPrepareStart. Slots 6 to 9 are never written
     * in this class, so their views stay null.
     */
    public final int[] rowIds = new int[16];
    /**
     * Chooses which sections onPrepareStart shows. 1, 2 and 3 pair with the hidden-luminaire-,
     * hidden-switch- and hidden-sensor-properties keys. Type 4 has its own branches for modes, the
     * toolbar, help and onStop.
     */
    public int pageType = 1;
    /**
     * The fixture parameters shown by the current view. It is cleared and refilled on each
     * rebuild, so onChange and readParameters only see the parameters that are currently
     * displayed.
     */
    public final ArrayList parameters = new ArrayList<>();

    /**
     * Shows the unit's battery level in the given two-child layout: an icon and percent on child
     * 1. With no battery control or a zero level, child 1 loses its drawable and its text.
     * A null layout only computes the level.
     */
    public static void updateLuxDisplay(Casa casa, Unit unit, LinearLayout layout) {
        FixtureControl batteryControl = unit.mode.batteryControl;
        int level;
        if (batteryControl == null) {
            level = 0;
        } else {
            // readValue turns the unit state into a raw level. Levels of 100 or less are used as a
            // percentage directly, and larger levels go through the table below.
            level = (int) batteryControl.readValue(unit.getState());
            // A zero reading in a demo network is replaced by a level derived from deviceId. For
            // example, deviceId 7 gives 7 % 4 = 3 and then 3 * 20 + 40 = 100, so demo levels are
            // always 40, 60, 80 or 100.
            if (level == 0) {
                Network2 network = unit.context;
                if (network != null && network.isDemo()) {
                    level = unit.deviceId % 4 * 20 + 40;
                }
            }
        }
        LightingColorFilter filter = null;
        // A missing control, or a level of 0 or below, goes to the final branch, which removes the
        // icon and text from child 1.
        if (batteryControl != null && level > 0) {
            float percent;
            if (level <= 100) {
                percent = level;
            } else {
                // raw values between 169 and 203 are mapped to a percentage through a table
                int clamped = 203;
                // Levels above 203 become 203 and levels below 169 become 169. For example, a raw
                // 150 is raised to 169, giving index 10 and 1 percent.
                if (level <= 203) {
                    clamped = 169;
                    if (level < 169) {
                        level = clamped;
                    }
                } else {
                    level = clamped;
                }
                // Worked example: a level of 186 gives (203 - 186) / 34 * 10 = 5, so index 5 picks
                // 57 percent. A level of 203 gives index 0 and 100 percent.
                int index = Math.min(10, Math.max(0, Math.round((203.0F - level) / 34.0F * 10.0F)));
                percent = (new int[]{100, 96, 88, 79, 68, 57, 46, 35, 24, 12, 1})[index];
            }
            // The fraction picks one of four icons at thresholds 0.75, 0.5 and 0.25. For example,
            // 57 percent gives 0.57 and the second icon, and 24 percent gives the last one.
            float fraction = percent / 100.0F;
            int iconId;
            if (fraction >= 0.75F) {
                iconId = 2131231004;
            } else if (fraction >= 0.5F) {
                iconId = 2131231005;
            } else if (fraction >= 0.25F) {
                iconId = 2131231007;
            } else {
                iconId = 2131231006;
            }
            if (layout != null) {
                byte[] bytes = UiUtils.sharedBytes;
                Drawable drawable = UiUtils.drawableFromResources(casa.getResources(), iconId);
                ((TextView) layout.getChildAt(1))
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
                // Only the lowest-band icon gets the warning color filter. The other three get
                // filter, which is null at this point, so they are drawn without a filter.
                drawable.setColorFilter(iconId == 2131231006 ? UiUtils.warningFilter : filter);
                TextView percentText = (TextView) layout.getChildAt(1);
                Locale locale = Locale.US;
                // The text is the rounded percentage followed by a percent sign. For example,
                // fraction 0.57 becomes "57%".
                percentText.setText(Math.round(fraction * 100.0F) + "%");
            }
        } else if (layout != null) {
            ((TextView) layout.getChildAt(1)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            ((TextView) layout.getChildAt(1)).setText("");
        }
    }

    /**
     * Applies only to this page's unit and only on pages that are not type 1. It reveals the
     * update row pair (slot 0) when the device needs or can take a firmware update, and the remote
     * row pair (slot 4) when hasRemoteUnit holds. It never hides anything; onDeviceChanged does
     * that.
     */
    @Override
    public final void onDeviceAdded(Device device) {
        Unit deviceUnit = device.getUnit();
        Unit current = unit;
        if (deviceUnit == current && pageType != 1) {
            Device currentDevice = current.device;
            if (currentDevice != null && (currentDevice.needsUpdate() || currentDevice.canUpdateFirmware())) {
                setRowVisible(2131297009, 0, true);
            }
            if (hasRemoteUnit()) {
                setRowVisible(2131297005, 4, true);
            }
        }
    }

    /**
     * Sent when the device is dropped or goes offline: both rows are hidden again, whatever they
     * showed before.
     */
    @Override
    public final void onDeviceChanged(Device device) {
        if (device.getUnit() == unit && pageType != 1) {
            setRowVisible(2131297009, 0, false);
            setRowVisible(2131297005, 4, false);
        }
    }

    /**
     * Rebuilds every section from the current unit and its fixture. It runs from the base start
     * flow and again from onNetworkLoaded. Each section is either refilled, with its container
     * emptied first so reruns do not duplicate rows, or set to GONE (8). It stops early, leaving
     * later sections unbuilt, when there is no root view or when a built-in JSON string fails to
     * parse.
     */
    @Override
    public final void onPrepareStart() {
        View view = getView();
        if (view == null) {
            return;
        }
        view.setBackgroundColor(UiUtils.color((Casa) requireActivity(), 2131099826));
        Fixture fixture = unit.getMode();
        // A key present in this map hides its section. Only the presence of the key is tested,
        // never its value.
        HashMap hiddenSections = fixture.getDetailViewKeys();
        // At most one of these three flags can be true, because each needs a different pageType.
        // Type 4 sets none of them and relies on its own checks further down.
        boolean showLuminaire = pageType == 1 && hiddenSections.get("hidden-luminaire-properties") == null;
        boolean showSwitch = pageType == 2 && hiddenSections.get("hidden-switch-properties") == null;
        boolean showSensor = pageType == 3 && hiddenSections.get("hidden-sensor-properties") == null;
        ((Casa) requireActivity()).domain.getClass();
        // On regular-grade networks the presence and lux enable toggles further down are hidden.
        boolean regularGrade = unit.getNetwork().grade == FirmwareGrade.FirmwareGradeRegular;
        View smartSwitchSection = view.findViewById(2131296995);
        View pushButtonSection = view.findViewById(2131296962);
        View rotarySection = view.findViewById(2131296974);
        View presenceSection = view.findViewById(2131296955);
        View startupSection = view.findViewById(2131296983);
        View levelRangeSection = view.findViewById(2131296943);
        View manualControlSection = view.findViewById(2131296894);
        View modesSection = view.findViewById(2131296946);
        View switchImageSection = view.findViewById(2131296934);
        View presetsSection = view.findViewById(2131297668);
        UiUtils.tintedDrawable((Casa) requireActivity(), 2131230998);
        View lightSensorSection = view.findViewById(2131296904);
        View linkedSensorSection = view.findViewById(2131296936);
        View daylightGainSection = view.findViewById(2131296928);
        View repeatSection = view.findViewById(2131297679);
        View invertSection = view.findViewById(2131297672);
        View holdSection = view.findViewById(2131297684);
        View gatewaySection = view.findViewById(2131296765);
        // Controls from the previous refresh are dropped so setActive, isActive and onDestroy reach only
        // the current views.
        childControllers.clear();
        // The switch picture only appears for battery switches on a switch page. The rotation
        // checkbox and the tap target for the picture are added only for scene fixtures; for other
        // fixtures the picture is shown without them.
        if (showSwitch && fixture.type == FixtureType.FixtureTypeBatterySwitch) {
            switchImage = (ImageView) view.findViewById(2131296935);
            switchCheckBox = (CheckBox) view.findViewById(2131296459);
            updateSwitchImage(unit, fixture);
            if (fixture.isSceneFixture()) {
                switchCheckBox.setChecked(unit.isFaceplateRotated());
                switchCheckBox.setOnCheckedChangeListener(new CheckedChangeHandler(this, 1));
                switchCheckBox.setVisibility(0);
                switchImageSection.setOnClickListener(this);
            }
        } else {
            switchImageSection.setVisibility(8);
        }
        if (showSwitch && fixture.type == FixtureType.FixtureTypeBatterySwitch) {
            // Each switch button gets its own row from createButtonView. An empty button list
            // hides the whole presets section.
            ArrayList buttons = unit.switchButtons();
            if (!buttons.isEmpty()) {
                LinearLayout presetList = (LinearLayout) view.findViewById(2131297667);
                ((TextView) view.findViewById(2131297669)).setText(fixture.resolveString("switch_presets"));
                presetList.removeAllViews();
                for (ButtonConfig2 button : (ArrayList<ButtonConfig2>) buttons) {
                    presetList.addView(createButtonView(button));
                }
                TextView presetsFooter = (TextView) view.findViewById(2131297682);
                if (presetsFooter != null) {
                    String footer = fixture.resolveStringOrNull("switch_presets_footer");
                    // An empty footer, or the literal "---", hides the footer line instead of
                    // showing text.
                    if (!TextUtils.isEmpty(footer) && !footer.equals("---")) {
                        presetsFooter.setText(footer);
                    } else {
                        presetsFooter.setVisibility(8);
                    }
                }
                presetList.addOnLayoutChangeListener(new ViewHolder(presetList, buttons, 4));
            } else {
                presetsSection.setVisibility(8);
            }
            // The hold toggle shows the inverse of toggleDisabled: checked means hold is active.
            if (unit.hasHoldOption()) {
                View holdRow = view.findViewById(2131297683);
                holdRow.setOnClickListener(this);
                ToggleButton holdToggle = (ToggleButton) view.findViewById(2131297686);
                holdToggle.setOnCheckedChangeListener(new SettingToggleListener(this, holdRow, 0));
                holdToggle.setChecked(!unit.switchConfig.toggleDisabled);
                ((TextView) holdSection.findViewById(2131297685))
                        .setText(unit.switchConfig.toggleDisabled ? 2131822286 : 2131822287);
            } else {
                holdSection.setVisibility(8);
            }
            if (fixture.hasRepeatOption()) {
                View repeatRow = view.findViewById(2131297678);
                repeatRow.setOnClickListener(this);
                ToggleButton repeatToggle = (ToggleButton) view.findViewById(2131297681);
                repeatToggle.setOnCheckedChangeListener(new SettingToggleListener(this, repeatRow, 1));
                repeatToggle.setChecked(unit.switchConfig.longPressAllOff);
            } else {
                repeatSection.setVisibility(8);
            }
            if (fixture.isSceneFixture()) {
                // Only faceplate types whose ordinal is 6 to 10 offer the invert toggle. Any other
                // faceplate, and any fixture that is not a scene fixture, hides it.
                switch (ControlTypes.ordinalOf(fixture.getFaceplateType())) {
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        {
                            View invertRow = view.findViewById(2131297671);
                            invertRow.setOnClickListener(this);
                            ToggleButton invertToggle = (ToggleButton) view.findViewById(2131297674);
                            invertToggle.setOnCheckedChangeListener(new SettingToggleListener(this, invertRow, 2));
                            invertToggle.setChecked(unit.switchConfig.isInvertedPressState());
                            break;
                        }
                    default:
                        invertSection.setVisibility(8);
                        break;
                }
            } else {
                invertSection.setVisibility(8);
            }
        } else {
            // Pages other than battery-switch pages hide all four switch-only sections together.
            presetsSection.setVisibility(8);
            invertSection.setVisibility(8);
            repeatSection.setVisibility(8);
            holdSection.setVisibility(8);
        }
        // When the fixture has no level control, a generic dimmer control is built from inline
        // JSON so the startup and min/max sliders below still have a layout to inflate. A parse
        // failure is logged and ends the rebuild at this point.
        FixtureControl dimmerControl = fixture.levelControl;
        if (dimmerControl == null) {
            JSONObject object;
            try {
                object = new JSONObject("{\"type\":\"dimmer\"}");
            } catch (Exception e) {
                ErrorLog.report("fake ", e, e);
                return;
            }
            dimmerControl = FixtureControl.fromJson((Casa) requireActivity(), object);
        }
        // The startup section needs a luminaire page, no hide key, and a fixture that reports a
        // startup state.
        if (showLuminaire && hiddenSections.get("hidden-startup-state") == null && fixture.hasStartupState) {
            startupSection.setVisibility(0);
            ((TextView) view.findViewById(2131296984))
                    .setText((new int[]{2131822248, 2131822251, 2131822254})[unit.startupMode.ordinal()]);
            TextView startupValue = (TextView) view.findViewById(2131296985);
            Unit current = unit;
            // Only the scene startup mode shows a value line: the scene name, or a fallback string
            // when the stored scene id no longer resolves in the network.
            if (current.startupMode == UnitStartupMode.UnitStartupModeScene) {
                Scene scene = current.getNetwork().findScene(unit.startupScene);
                startupValue.setText(scene != null ? scene.name() : UiUtils.string((Casa) requireActivity(), 2131822177));
                startupValue.setVisibility(0);
            } else {
                startupValue.setText("");
                startupValue.setVisibility(8);
            }
            ImageView startupIcon = (ImageView) view.findViewById(2131297636);
            int[] icons = {2131231021, 2131231105, 2131231092};
            startupIcon.setImageDrawable(UiUtils.tintedDrawable((Casa) requireActivity(), icons[unit.startupMode.ordinal()]));
            ((Casa) requireActivity()).ui.applyTint(startupIcon, true);
            ((LinearLayout) view.findViewById(2131296986)).setOnClickListener(this);
            LinearLayout lastLevelContainer = (LinearLayout) view.findViewById(2131296942);
            // The last-level slider is rebuilt in every case but is visible only for the Last
            // startup mode.
            lastLevelContainer.setVisibility(unit.startupMode == UnitStartupMode.UnitStartupModeLast ? 0 : 8);
            lastLevelContainer.removeAllViews();
            lastLevelContainer.addView(UiUtils.divider((Casa) requireActivity()));
            View levelView = (LinearLayout) ((Casa) requireActivity()).getLayoutInflater().inflate(dimmerControl.getIconResIds()[0], null);
            // The one-slot array lets the slider listener reach a control view that does not exist
            // yet when the listener is created. The same expression stores the view into slot 0.
            FixtureControlView[] levelControls = new FixtureControlView[1];
            FixtureControlView levelControl = levelControls[0] = new FixtureControlView(null, dimmerControl, levelView,
                    new LevelRangeSlider(this, levelControls, 0), (Casa) requireActivity());
            childControllers.add(levelControl);
            ((TextView) levelView.findViewById(2131296558)).setText(2131821497);
            levelView.setBackgroundColor(UiUtils.color((Casa) requireActivity(), 2131099705));
            lastLevelContainer.addView(levelView);
        } else {
            startupSection.setVisibility(8);
        }
        // The min/max range needs no linked sensor (linkedSensor 0) as well as a luminaire page
        // and no hide key.
        if (showLuminaire && unit.linkedSensor == 0 && hiddenSections.get("hidden-minmax-levels") == null) {
            levelRangeSection.setVisibility(0);
            ViewGroup rangeContainer = (LinearLayout) view.findViewById(2131296944);
            rangeContainer.removeAllViews();
            View minView = (LinearLayout) ((Casa) requireActivity()).getLayoutInflater().inflate(dimmerControl.getIconResIds()[0], null);
            View maxView = (LinearLayout) ((Casa) requireActivity()).getLayoutInflater().inflate(dimmerControl.getIconResIds()[0], null);
            // Both listeners share this array and are told which end they drive: 1 for the minimum
            // and 2 for the maximum. Slots 0 and 1 are filled once both views exist.
            FixtureControlView[] rangeControls = new FixtureControlView[2];
            LevelRangeSlider minListener = new LevelRangeSlider(this, rangeControls, 1);
            LevelRangeSlider maxListener = new LevelRangeSlider(this, rangeControls, 2);
            FixtureControlView minControl = new FixtureControlView(null, dimmerControl, minView, minListener, (Casa) requireActivity());
            FixtureControlView maxControl = new FixtureControlView(null, dimmerControl, maxView, maxListener, (Casa) requireActivity());
            minControl.attach(this);
            maxControl.attach(this);
            rangeControls[0] = minControl;
            rangeControls[1] = maxControl;
            childControllers.add(minControl);
            childControllers.add(maxControl);
            TextView minLabel = (TextView) minView.findViewById(2131296558);
            TextView maxLabel = (TextView) maxView.findViewById(2131296558);
            minLabel.setText(2131821463);
            maxLabel.setText(2131821462);
            minView.setBackgroundColor(UiUtils.color((Casa) requireActivity(), 2131099705));
            maxView.setBackgroundColor(UiUtils.color((Casa) requireActivity(), 2131099705));
            rangeContainer.addView(minView);
            rangeContainer.addView(maxView);
        } else {
            levelRangeSection.setVisibility(8);
        }
        // Manual control needs a network with manual control enabled. Tapping the behaviour row
        // opens the picker, and the timeout row opens the interval editor.
        if (showLuminaire) {
            Unit current = unit;
            Network2 network;
            if (current != null) {
                network = current.context;
            } else {
                network = null;
            }
            if (network != null && network.isManualControlEnabled() && hiddenSections.get("hidden-manual-control") == null) {
                manualControlSection.setVisibility(0);
                ((LinearLayout) view.findViewById(2131296893)).setOnClickListener(this);
                ((Casa) requireActivity()).ui.applyTint(view.findViewById(2131296896), true);
                View timeoutRow = (LinearLayout) view.findViewById(2131297002);
                timeoutRow.setOnClickListener(this);
                ((Casa) requireActivity()).ui.applyTint(timeoutRow.findViewById(2131297004), true);
                updateManualControl();
            } else {
                manualControlSection.setVisibility(8);
            }
        } else {
            manualControlSection.setVisibility(8);
        }
        // Push-button rows appear for any fixture that is not a battery switch and has push
        // buttons, except on sensor pages (type 3).
        if (fixture.type != FixtureType.FixtureTypeBatterySwitch && fixture.hasPushButton
                && hiddenSections.get("hidden-push-buttons") == null && pageType != 3) {
            pushButtonSection.setVisibility(0);
            ViewGroup buttonContainer = (LinearLayout) view.findViewById(2131296969);
            buttonContainer.removeAllViews();
            ArrayList buttons = unit.switchButtons();
            // When the unit has no switch buttons, the fixture's buttons are loaded instead. If
            // that is still empty, the count falls back to fixture.pushButtonCount and rows are
            // labelled 1-based, for example "1", "2".
            if (buttons.size() == 0) {
                fixture.initButtons();
                buttons = fixture.getButtons();
            }
            int buttonCount = buttons.size();
            if (buttonCount == 0) {
                buttonCount = fixture.pushButtonCount;
            }
            for (int index = 0; index < buttonCount; index++) {
                View buttonView = ((Casa) requireActivity()).getLayoutInflater().inflate(2131492982, null);
                TextView nameText = (TextView) buttonView.findViewById(2131297321);
                TextView actionText = (TextView) buttonView.findViewById(2131296963);
                TextView detailText = (TextView) buttonView.findViewById(2131296964);
                String label;
                if (index < buttons.size()) {
                    ButtonConfig2 button = (ButtonConfig2) buttons.get(index);
                    label = button.fixture.resolveString(button.name);
                } else {
                    label = String.valueOf(index + 1);
                }
                nameText.setText(label);
                // An action is requested for every row index, including rows that exist only
                // because of the pushButtonCount fallback.
                ControlAction action = unit.getPushButton(index);
                actionText.setText(action.getType().titleForList(1));
                String summary = action.getDescription((Casa) requireActivity());
                if (summary != null && !summary.isEmpty()) {
                    detailText.setVisibility(0);
                    detailText.setText(summary);
                } else {
                    detailText.setVisibility(8);
                }
                View actionRow = (LinearLayout) buttonView.findViewById(2131296965);
                actionRow.setOnClickListener(this);
                // The Integer tag is how onClick later tells a push-button row from the rotary row
                // and which button index to open.
                actionRow.setTag(Integer.valueOf(index));
                buttonContainer.addView(buttonView);
            }
        } else {
            pushButtonSection.setVisibility(8);
        }
        View buttonsEnabledSection = view.findViewById(2131297347);
        // Gateways never show the buttons-enabled toggle. Other fixtures show it when their push
        // buttons or rotary switch are present and not hidden, outside sensor pages.
        if (fixture.isGateway()) {
            buttonsEnabledSection.setVisibility(8);
        } else if (fixture.hasPushButton && hiddenSections.get("hidden-push-buttons") == null && pageType != 3
                || fixture.hasRotarySwitch && hiddenSections.get("hidden-rotary-switch") == null && pageType != 3) {
            buttonsEnabledSection.setVisibility(0);
            View buttonsEnabledRow = view.findViewById(2131297346);
            buttonsEnabledRow.setOnClickListener(this);
            ToggleButton buttonsToggle = (ToggleButton) view.findViewById(2131297349);
            buttonsToggle.setOnCheckedChangeListener(new SettingToggleListener(this, buttonsEnabledRow, 3));
            // Checked means the buttons are active, which is the inverse of
            // pushButtonToggleDisabled, the same pattern as the hold toggle.
            buttonsToggle.setChecked(!unit.pushButtonToggleDisabled);
            ((TextView) buttonsEnabledSection.findViewById(2131297348))
                    .setText(unit.pushButtonToggleDisabled ? 2131822286 : 2131822287);
        } else {
            buttonsEnabledSection.setVisibility(8);
        }
        if (fixture.hasRotarySwitch && hiddenSections.get("hidden-rotary-switch") == null && pageType != 3) {
            rotarySection.setVisibility(0);
            ViewGroup rotaryContainer = (LinearLayout) view.findViewById(2131296977);
            rotaryContainer.removeAllViews();
            View rotaryView = ((Casa) requireActivity()).getLayoutInflater().inflate(2131492982, null);
            ImageView rotaryIcon = (ImageView) rotaryView.findViewById(2131296967);
            TextView actionText = (TextView) rotaryView.findViewById(2131296963);
            TextView detailText = (TextView) rotaryView.findViewById(2131296964);
            rotaryIcon.setImageDrawable(UiUtils.tintedDrawable((Casa) requireActivity(), 2131231091));
            ((Casa) requireActivity()).ui.applyTint(rotaryIcon, true);
            ControlAction action = unit.getRotarySwitch();
            actionText.setText(action.getType().titleForList(3));
            String summary = action.getDescription((Casa) requireActivity());
            if (summary != null && !summary.isEmpty()) {
                detailText.setVisibility(0);
                detailText.setText(summary);
            } else {
                detailText.setVisibility(8);
            }
            View actionRow = (LinearLayout) rotaryView.findViewById(2131296965);
            actionRow.setOnClickListener(this);
            // The rotary row is tagged with its action object instead of an index, which keeps it
            // apart from the push-button rows that share this row id.
            actionRow.setTag(action);
            rotaryContainer.addView(rotaryView);
        } else {
            rotarySection.setVisibility(8);
        }
        // Presence needs a luminaire or sensor page, a fixture with a presence sensor, and no hide
        // key.
        if (!showLuminaire && !showSensor || !fixture.hasPresenceSensor
                || hiddenSections.get("hidden-presence-sensor") != null) {
            presenceSection.setVisibility(8);
        } else {
            presenceSection.setVisibility(0);
            ControlAction action = unit.getPresenceSensor();
            ImageView presenceIcon = (ImageView) view.findViewById(2131296959);
            TextView actionText = (TextView) view.findViewById(2131296956);
            TextView detailText = (TextView) view.findViewById(2131296957);
            View presenceToggleRow = view.findViewById(2131296980);
            if (!regularGrade) {
                ToggleButton presenceToggle = (ToggleButton) view.findViewById(2131297544);
                presenceToggle.setOnCheckedChangeListener(new SettingToggleListener(this, presenceToggleRow, 4));
                presenceToggle.setChecked(!unit.getBooleanSetting("presence.disabled"));
                presenceToggleRow.setOnClickListener(this);
                presenceToggleRow.setVisibility(0);
            } else {
                presenceToggleRow.setVisibility(8);
            }
            Unit current = unit;
            Network2 network;
            if (current != null) {
                network = current.context;
            } else {
                network = null;
            }
            // Without manual control the presence row gets no click listener, its title is
            // replaced and its icon and texts are dimmed to half opacity.
            if (network != null && network.isManualControlEnabled()) {
                view.findViewById(2131296958).setOnClickListener(this);
            } else {
                ((TextView) view.findViewById(2131296954)).setText(2131821987);
                presenceIcon.setAlpha(0.5F);
                actionText.setAlpha(0.5F);
                detailText.setAlpha(0.5F);
            }
            presenceIcon.setImageDrawable(UiUtils.tintedDrawable((Casa) requireActivity(), 2131231076));
            ((Casa) requireActivity()).ui.applyTint(presenceIcon, true);
            actionText.setText(action.getType().titleForList(2));
            String summary = action.getDescription((Casa) requireActivity());
            // A summary that is empty after trimming hides the detail line, so a whitespace-only
            // description shows nothing.
            if (summary != null && !summary.trim().isEmpty()) {
                detailText.setText(summary);
                detailText.setVisibility(0);
            } else {
                detailText.setVisibility(8);
            }
        }
        // The light sensor section needs a luminaire or sensor page, a lux control on the fixture,
        // and no hide key.
        if (!showLuminaire && !showSensor || fixture.luxControl == null
                || hiddenSections.get("hidden-light-sensor") != null) {
            lightSensorSection.setVisibility(8);
        } else {
            lightSensorSection.setVisibility(0);
            TextView lightSensorIcon = (TextView) view.findViewById(2131296905);
            luxText = (TextView) view.findViewById(2131296906);
            TextView sensorTitle = (TextView) view.findViewById(2131296909);
            View luxToggleRow = view.findViewById(2131296908);
            if (!regularGrade) {
                ToggleButton luxToggle = (ToggleButton) view.findViewById(2131296527);
                luxToggle.setOnCheckedChangeListener(new SettingToggleListener(this, luxToggleRow, 5));
                luxToggle.setChecked(!unit.getBooleanSetting("lux.disabled"));
                luxToggleRow.setOnClickListener(this);
                luxToggleRow.setVisibility(0);
            } else {
                luxToggleRow.setVisibility(8);
            }
            int sensorKind = fixture.maxLux;
            // A maxLux of 255 or 1001, or a fixture with daylight control, gets the first title;
            // any other value gets the second.
            if (sensorKind == 255 || sensorKind == 1001 || fixture.hasDaylightControl) {
                sensorTitle.setText(2131820911);
            } else {
                sensorTitle.setText(2131821456);
            }
            ((Casa) requireActivity()).ui.applyTint(lightSensorIcon, true);
            view.findViewById(2131296907).setOnClickListener(this);
            luxText.setVisibility(0);
            Unit current = unit;
            if (current != null) {
                TextView text = luxText;
                if (text != null) {
                    // The lux reading is written once here and updated again by onUnitStateChanged
                    // while the page listens.
                    text.setText(Unit.formatLevel(current.getLux(), current));
                }
            }
        }
        // The linked-sensor row is offered only to luminaires without a lux control of their own.
        // A tap opens openSensorList.
        if (showLuminaire && fixture.luxControl == null && hiddenSections.get("hidden-linked-sensor") == null) {
            linkedSensorSection.setVisibility(0);
            ImageView linkedIcon = (ImageView) view.findViewById(2131296938);
            view.findViewById(2131296940).setOnClickListener(this);
            TextView linkedName = (TextView) view.findViewById(2131296939);
            Unit sensor = unit.getLinkedSensor();
            String sensorName;
            if (sensor != null) {
                sensorName = sensor.name();
            } else {
                sensorName = "";
            }
            linkedName.setText(sensorName);
            ((Casa) requireActivity()).ui.applyTint(linkedIcon, true);
            // With no linked sensor the name is empty and its label is hidden.
            linkedName.setVisibility(UiUtils.hasText(sensorName) ? 0 : 8);
        } else {
            linkedSensorSection.setVisibility(8);
        }
        // The daylight gain slider is built from inline slider JSON with a range of 0 to 100
        // percent. Its control view is not added to childControllers, so setActive, isActive and
        // onDestroy do not reach it.
        if (showLuminaire && hiddenSections.get("hidden-daylight-gain") == null) {
            daylightGainSection.setVisibility(0);
            ViewGroup gainContainer = (LinearLayout) view.findViewById(2131296929);
            gainContainer.removeAllViews();
            JSONObject object;
            try {
                object = new JSONObject("{\"type\":\"slider\", \"name\":\"" + UiUtils.string((Casa) requireActivity(), 2131821453)
                        + "\",\"unit\":\"%\",\"min\":0,\"max\":100}");
            } catch (Exception e) {
                ErrorLog.report("fake ", e, e);
                return;
            }
            FixtureControl gainControl = FixtureControl.fromJson((Casa) requireActivity(), object);
            View gainView = ((Casa) requireActivity()).getLayoutInflater().inflate(gainControl.getIconResIds()[0], null);
            gainView.setBackgroundColor(UiUtils.color((Casa) requireActivity(), 2131100576));
            new FixtureControlView(null, gainControl, gainView, new PageValueSource(this), (Casa) requireActivity());
            gainView.setBackgroundColor(UiUtils.color((Casa) requireActivity(), 2131099705));
            gainContainer.addView(gainView);
        } else {
            daylightGainSection.setVisibility(8);
        }
        // The smart switch is hidden unless the page is a luminaire or sensor page, or a switch
        // page whose fixture has no push buttons. It also needs hasSmartSwitch, no hide key, and a
        // style that is not marked hidden.
        if (!showLuminaire && !showSensor && (!showSwitch || fixture.pushButtonCount != 0) || !fixture.hasSmartSwitch
                || hiddenSections.get("hidden-smart-switch") != null
                || UiUtils.isHiddenStyle(fixture.getStringFrom("$smart-switch", "style"))) {
            smartSwitchSection.setVisibility(8);
        } else {
            smartSwitchSection.setVisibility(0);
            ControlAction action = unit.smartSwitch;
            ImageView smartSwitchIcon = (ImageView) view.findViewById(2131297000);
            TextView actionText = (TextView) view.findViewById(2131296996);
            TextView detailText = (TextView) view.findViewById(2131296997);
            smartSwitchIcon.setImageDrawable(UiUtils.tintedDrawable((Casa) requireActivity(), 2131231130));
            ((Casa) requireActivity()).ui.applyTint(smartSwitchIcon, true);
            actionText.setText(action.getType().titleForList(0));
            String summary = action.getDescription((Casa) requireActivity());
            if (summary != null && !summary.isEmpty()) {
                detailText.setVisibility(0);
                detailText.setText(summary);
            } else {
                detailText.setVisibility(8);
            }
            ((LinearLayout) view.findViewById(2131296998)).setOnClickListener(this);
        }
        int currentType = pageType;
        // Type 4 pages, and type 1 pages for DALI fixtures, can show modes even when the luminaire
        // block is hidden by its key.
        boolean showModes = currentType == 4 || currentType == 1 && fixture.isDaliDevice();
        // Modes show when any of the page conditions holds (luminaire, showModes, a sensor page
        // for a sensor fixture, or a switch page for a switch fixture) and the fixture has modes
        // that are not hidden.
        if (!showLuminaire && !showModes && (!showSensor || !fixture.isSensor())
                && (!showSwitch || !fixture.isSwitch()) || !fixture.hasModes
                || hiddenSections.get("hidden-modes") != null) {
            modesSection.setVisibility(8);
        } else {
            LinearLayout modeContainer = (LinearLayout) view.findViewById(2131296947);
            modeContainer.removeAllViews();
            for (UnitTitle mode : (List<UnitTitle>) modeList) {
                TextView modeView = new TextView((Casa) requireActivity(), null, 1);
                modeView.setTag(mode);
                modeView.setText(mode.name());
                // 16 dp converted to pixels with the screen density. For example, a density of 2.0
                // gives 32 px of padding at the start and end.
                int padding = Math.round(((Casa) requireActivity()).getResources().getDisplayMetrics().density * 16.0F);
                modeView.setPaddingRelative(padding, 0, padding, 0);
                styleModeView(modeView);
                modeView.setTextSize(16.0F);
                modeView.setOnClickListener(this);
                // Each mode view is tagged with its UnitTitle. A tap sets the unit to the mode's
                // fallback state, and a long press opens the mode menu in onLongClick.
                modeView.setOnLongClickListener(this);
                modeContainer.addView(modeView);
            }
            modeContainer.addOnLayoutChangeListener(new ViewHolder(this, modeContainer, 3));
        }
        // Pair 0/1 is the firmware update row. Views are looked up only while the section is
        // shown; setRowVisible looks them up later if onDeviceAdded reveals the row.
        int[] ids = rowIds;
        ids[0] = 2131297010;
        ids[1] = 2131297012;
        Device device = unit.device;
        boolean updateAvailable = device != null && (device.needsUpdate() || device.canUpdateFirmware());
        View[] views = rowViews;
        if (updateAvailable) {
            Device currentDevice = unit.device;
            views[1] = view.findViewById(ids[1]);
            views[0] = view.findViewById(ids[0]);
            // The second text (2131820716) is used only when the device needs an update and cannot
            // take a firmware update; every other case uses the first.
            int updateText = !currentDevice.canUpdateFirmware() && currentDevice.needsUpdate()
                    ? 2131820716 : 2131820715;
            ((TextView) views[0]).setText(updateText);
            String versionText;
            // An unreachable device shows an empty version label.
            if (currentDevice.isReachable()) {
                int version = currentDevice.getFirmwareVersion();
                FirmwareGrade grade = currentDevice.getFirmwareGrade();
                FirmwareVariant variant = currentDevice.getFirmwareVariant();
                FirmwareGrade networkGrade = unit.getNetwork().grade;
                FirmwareGrade regular = FirmwareGrade.FirmwareGradeRegular;
                boolean regularNetwork = networkGrade == regular;
                // The version label is chosen in this order. Devices with a variant value above
                // 1 or in the "dc" family get the full firmware label. Next comes the newest
                // firmware for the network's grade, if newer than the device. After that comes a
                // newer build number for the device's own grade. Otherwise the label is empty.
                if (variant.value > 1 || "dc".equals(fixture.firmwareVariant)) {
                    versionText = UiUtils.firmwareLabel((Casa) requireActivity(), grade, variant, fixture.getExtendedFirmwareVersion());
                } else if (!regularNetwork && fixture.getExtendedFirmwareVersion() > version) {
                    versionText = UiUtils.versionLabel(fixture.getExtendedFirmwareVersion());
                } else if (regularNetwork && fixture.getFirmwareVersion() > version) {
                    versionText = UiUtils.versionLabel(fixture.getFirmwareVersion());
                } else if ((grade == regular ? fixture.addonFirmware : fixture.extendedAddonFirmware)
                        > currentDevice.getHardwareRevision()) {
                    versionText = UiUtils.versionLabel(grade == regular ? fixture.addonFirmware
                            : fixture.extendedAddonFirmware);
                } else {
                    versionText = "";
                }
            } else {
                versionText = "";
            }
            ((TextView) view.findViewById(2131297011)).setText(versionText);
            view.findViewById(2131297009).setVisibility(0);
        } else {
            view.findViewById(2131297009).setVisibility(8);
        }
        // Pair 2/3 is the beacon row, shown for networked units when beacons are enabled in the
        // domain.
        ids[2] = 2131296890;
        ids[3] = 2131296892;
        if (unit.isNetworked() && ((Casa) requireActivity()).domain.beaconEnabled) {
            views[3] = view.findViewById(ids[3]);
            views[2] = view.findViewById(ids[2]);
            // updateBeaconLabel reads slot 3, so the lookup just above has to come first.
            updateBeaconLabel();
            view.findViewById(2131296889).setVisibility(0);
        } else {
            view.findViewById(2131296889).setVisibility(8);
        }
        // Pair 4/5 is the remote row, shown only when hasRemoteUnit holds.
        ids[4] = 2131297006;
        ids[5] = 2131297007;
        if (hasRemoteUnit()) {
            views[5] = view.findViewById(ids[5]);
            views[4] = view.findViewById(ids[4]);
            view.findViewById(2131297005).setVisibility(0);
        } else {
            view.findViewById(2131297005).setVisibility(8);
        }
        ArrayList parameterList = parameters;
        // The list is cleared even when the fixture has no parameters, so onChange and
        // readParameters never act on parameters left from an earlier rebuild.
        parameterList.clear();
        if (fixture.hasParameters()) {
            parameterList.addAll(fixture.getParameters());
            ViewGroup parameterContainer = (LinearLayout) view.findViewById(2131296952);
            parameterContainer.removeAllViews();
            for (Parameter parameter : (ArrayList<Parameter>) parameterList) {
                View parameterView = ((Casa) requireActivity()).getLayoutInflater().inflate(2131493069, null);
                TextView titleText = (TextView) parameterView.findViewById(2131297304);
                TextView valueText = (TextView) parameterView.findViewById(2131297305);
                titleText.setText(parameter.localizedName());
                parameterView.setTag(parameter);
                parameterView.setOnClickListener(this);
                parameterView.setOnLongClickListener(this);
                // bindLabel writes the parameter's current value into its row.
                parameter.bindLabel((Casa) requireActivity(), getView(), valueText, unit);
                parameterContainer.addView(parameterView);
            }
            view.findViewById(2131296951).setVisibility(0);
            // For one vendor the parameter section is moved to sit right after the info section
            // (2131296911) instead of staying in its layout position.
            if (((Casa) requireActivity()).domain.matchesVendor(Vendor.Tobias)) {
                View parameterSection = view.findViewById(2131296951);
                ViewGroup parent = (ViewGroup) parameterSection.getParent();
                parent.removeView(parameterSection);
                parent.addView(parameterSection, parent.indexOfChild(view.findViewById(2131296911)) + 1);
            }
        } else {
            view.findViewById(2131296951).setVisibility(8);
        }
        // Pair 10/11 is the extra-settings row. updateRowIcons enables it only when
        // hasExtraSettings holds.
        ids[10] = 2131296971;
        ids[11] = 2131296972;
        if (unit.hasExtraSettings()) {
            views[11] = view.findViewById(ids[11]);
            views[10] = view.findViewById(ids[10]);
            view.findViewById(2131296970).setVisibility(0);
        } else {
            view.findViewById(2131296970).setVisibility(8);
        }
        // Pair 12/13 is the controls row, shown on luminaire pages. updateRowIcons enables it only
        // while the unit is online.
        ids[12] = 2131296990;
        ids[13] = 2131296991;
        if (showLuminaire) {
            views[13] = view.findViewById(2131296991);
            views[12] = view.findViewById(ids[12]);
            view.findViewById(2131296989).setVisibility(0);
        } else {
            view.findViewById(2131296989).setVisibility(8);
        }
        // Pair 14/15 is looked up for luminaire, switch, sensor and type 4 pages. Its section's
        // visibility is not changed here.
        ids[14] = 2131296912;
        ids[15] = 2131296913;
        if (showLuminaire || showSwitch || showSensor || pageType == 4) {
            views[15] = view.findViewById(2131296913);
            views[14] = view.findViewById(ids[14]);
        }
        // Runs after all pairs are resolved, so each visible row gets its click listener and
        // enabled or disabled look at once.
        updateAllRows();
        int infoType = pageType;
        // The info block (name, id, icon, type and battery) appears for page types 1 to 4 and is
        // hidden for anything else.
        if (infoType != 1 && infoType != 2 && infoType != 3 && infoType != 4) {
            view.findViewById(2131296911).setVisibility(8);
        } else {
            view.findViewById(2131296911).setVisibility(0);
            idLabel = (TextView) view.findViewById(2131296924);
            (idValueText = (TextView) view.findViewById(2131296923)).setText(fixture.model);
            // The id row is clickable only when the unit has an address, because the click handler
            // reads unit.address to build the hex text.
            if (unit.address != null) {
                ((LinearLayout) view.findViewById(2131297013)).setOnClickListener(this);
            }
            // Reset so the id row starts by showing the model again after each rebuild.
            copiedToClipboard = Boolean.FALSE;
            (nameInput = (TextInputEditText) view.findViewById(2131296920)).setText(unit.name());
            nameInput.setOnEditorActionListener(this);
            nameInput.addTextChangedListener(this);
            View iconRow = view.findViewById(2131296915);
            iconView = (ImageView) view.findViewById(2131296917);
            (iconPlaceholder = (TextView) view.findViewById(2131296914)).setOnClickListener(this);
            iconView.setOnClickListener(this);
            iconRow.setOnClickListener(this);
            // refreshIcon needs iconView and iconPlaceholder, which are assigned just above.
            refreshIcon();
            ((TextView) view.findViewById(2131296919)).setText(UiUtils.string((Casa) requireActivity(), 2131821474));
            fixtureTypeText = (TextView) view.findViewById(2131296918);
            String description = fixture.model;
            // A virtual node with a state shows its type description (or the model when there is
            // none) followed by its address label in square brackets.
            if (fixture.isVirtualNode()) {
                NodeState nodeState = unit.getVirtualNodeState();
                if (nodeState != null) {
                    String typeDescription = fixture.resolveStringOrNull("$type_description");
                    Locale locale = Locale.US;
                    if (typeDescription != null) {
                        description = typeDescription;
                    }
                    description = description + " [" + nodeState.addressLabel() + "]";
                }
            }
            fixtureTypeText.setText(description);
            LinearLayout batteryLayout = (LinearLayout) view.findViewById(2131296886);
            if (fixture.batteryControl != null) {
                // The battery layout shares updateLuxDisplay with other callers. Here it runs only
                // when the fixture has a battery control.
                updateLuxDisplay((Casa) requireActivity(), unit, batteryLayout);
            } else {
                MorePage.setSiblingsVisible(0, batteryLayout, false);
            }
            view.findViewById(2131296932).setOnClickListener(this);
            View switchStyleRow = (LinearLayout) view.findViewById(2131296925);
            if (fixture.isSceneFixture()) {
                MorePage.setSiblingsVisible(0, iconRow, false);
                switchStyleRow.setOnClickListener(this);
                // The style label is looked up by name from the faceplate type's ordinal. For
                // example, ordinal 3 looks up the string enocean_switch_style3.
                int styleName = ((Casa) requireActivity()).getResources()
                        .getIdentifier("enocean_switch_style" + ControlTypes.ordinalOf(unit.faceplateType()), "string", "veldenia.occhio");
                ((TextView) view.findViewById(2131296926)).setText(styleName);
            } else {
                MorePage.setSiblingsVisible(0, switchStyleRow, false);
            }
        }
        // Extra sensor controls are built with the unit itself, unlike the sliders above, which
        // are built with null. Each one is added to childControllers.
        ArrayList extraControls = fixture.getActiveSensorControls();
        if (!showLuminaire && !showSensor && !showSwitch || extraControls.isEmpty()) {
            view.findViewById(2131296978).setVisibility(8);
        } else {
            view.findViewById(2131296978).setVisibility(0);
            ViewGroup controlContainer = (ViewGroup) view.findViewById(2131296979);
            controlContainer.removeAllViews();
            Iterator iterator = extraControls.iterator();
            while (iterator.hasNext()) {
                FixtureControl control = (SensorControl) iterator.next();
                View controlView = ((Casa) requireActivity()).getLayoutInflater().inflate(control.getIconResIds()[0], null);
                FixtureControlView controlHolder = new FixtureControlView(unit, control, controlView, null, (Casa) requireActivity());
                controlContainer.addView(controlView);
                childControllers.add(controlHolder);
            }
        }
        DaliGateway gateway = unit.getDaliGateway();
        // The DALI gateway section needs a gateway on the unit and no hidden-gateway-parameters
        // key.
        if (gateway != null && hiddenSections.get("hidden-gateway-parameters") == null) {
            gatewaySection.setVisibility(0);
            View sceneRow = gatewaySection.findViewById(2131296769);
            TextView sceneTitle = (TextView) gatewaySection.findViewById(2131296771);
            View priorityRow = gatewaySection.findViewById(2131296766);
            TextView priorityTitle = (TextView) gatewaySection.findViewById(2131296768);
            ((Casa) requireActivity()).ui.applyTint(priorityTitle, true);
            ((Casa) requireActivity()).ui.applyTint(sceneTitle, true);
            sceneRow.setOnClickListener(this);
            sceneRow.setOnLongClickListener(this);
            priorityRow.setOnClickListener(this);
            priorityRow.setOnLongClickListener(this);
            int[] optionTitleIds = {2131296788, 2131296791, 2131296785, 2131296779, 2131296782, 2131296773, 2131296776};
            for (int index = 0; index < 7; index++) {
                TextView optionTitle = (TextView) view.findViewById(optionTitleIds[index]);
                ((Casa) requireActivity()).ui.applyTint(optionTitle, true);
            }
            // When gatewayKind returns 20, a fixed prefix string is removed from the emergency
            // option's title.
            if (fixture.gatewayKind() == 20) {
                TextView emergencyTitle = (TextView) view.findViewById(2131296776);
                if (emergencyTitle != null) {
                    emergencyTitle.setText(emergencyTitle.getText().toString()
                            .replace("\ud835\udf57\ud835\udf5a\ud835\udf69\ud835\udf56 \u2981 ", ""));
                }
            }
            int[] optionToggleIds = {2131296789, 2131296792, 2131296786, 2131296780, 2131296783, 2131296774, 2131296777};
            // One listener serves all seven toggles and gets the id array so it can tell which
            // toggle changed.
            CheckedChangeListener toggleListener = new CheckedChangeListener(this, optionToggleIds, gateway, 2);
            for (int index = 0; index < 7; index++) {
                int toggleId = optionToggleIds[index];
                ToggleButton toggle = (ToggleButton) view.findViewById(toggleId);
                // In order, the toggles reflect bit3, bit4, bit6, bit7, bit8, bit10 and dt1. A
                // click on a toggle's parent row is handled in onClick.
                toggle.setChecked(toggleId == optionToggleIds[0] ? gateway.bit3Enabled
                        : toggleId == optionToggleIds[1] ? gateway.bit4Enabled
                        : toggleId == optionToggleIds[2] ? gateway.bit6Enabled
                        : toggleId == optionToggleIds[3] ? gateway.bit7Enabled
                        : toggleId == optionToggleIds[4] ? gateway.bit8Enabled
                        : toggleId == optionToggleIds[5] ? gateway.bit10Enabled
                        : toggleId == optionToggleIds[6] ? gateway.dt1Enabled : false);
                ((View) toggle.getParent()).setOnClickListener(this);
                toggle.setOnCheckedChangeListener(toggleListener);
            }
            // The bit8 option row is hidden here in every case.
            gatewaySection.findViewById(2131296781).setVisibility(8);
            // The fixture's $dali_options style can hide the D4i and DT1 rows separately with the
            // value "hide".
            if ("hide".equals(fixture.getStyleProperty("d4i-option", "$dali_options"))) {
                View d4iRow = gatewaySection.findViewById(2131296772);
                if (d4iRow != null) {
                    d4iRow.setVisibility(8);
                }
            }
            if ("hide".equals(fixture.getStyleProperty("dt1-option", "$dali_options"))) {
                View dt1Row = gatewaySection.findViewById(2131296775);
                if (dt1Row != null) {
                    dt1Row.setVisibility(8);
                }
            }
            updateGatewayScene();
            updateControlPriority();
        } else {
            gatewaySection.setVisibility(8);
        }
        View virtualNodeSection = view.findViewById(2131296900);
        HeaderTextButtonView virtualNodeHeader = (HeaderTextButtonView) view.findViewById(2131296903);
        TextView virtualNodeInfo = (TextView) view.findViewById(2131296902);
        View developerButton = (LinearLayout) view.findViewById(2131296516);
        virtualNodeContainer = (LinearLayout) view.findViewById(2131296901);
        NodeController controller = unit.getNodeController();
        virtualNodeGroup = controller;
        if (controller != null) {
            int size = controller.getSortedNodes().size();
            // The header detail picks its text by node count: one string for zero, one for exactly
            // one, and a formatted string with the count for two or more.
            virtualNodeHeader.setDetail(size == 0 ? UiUtils.string((Casa) requireActivity(), 2131821934)
                    : size == 1 ? UiUtils.string((Casa) requireActivity(), 2131821935)
                    : UiUtils.formatString((Casa) requireActivity(), 2131821936, Integer.valueOf(size)));
            virtualNodeHeader.setOnButtonClick(new PageListener(this, 8));
            String info = virtualNodeGroup.getDiscoveryTimeText();
            if (!TextUtils.isEmpty(info)) {
                virtualNodeInfo.setText(UiUtils.formatString((Casa) requireActivity(), 2131820961, info));
            }
            if (TextUtils.equals("Lumenco", "Development")) {
                developerButton.setOnClickListener(this);
                developerButton.setVisibility(0);
            } else {
                developerButton.setVisibility(8);
            }
            // The locally known nodes are shown first, then a fresh list is requested from the
            // device.
            refreshVirtualNodes();
            queryVirtualNodes();
            virtualNodeSection.setVisibility(0);
        } else {
            virtualNodeSection.setVisibility(8);
        }
        // Cleared after it has been handled, so a later rebuild triggered by onNetworkLoaded does
        // not replay the same input.
        InputType action = pendingAction;
        if (action != null) {
            handleInput(action);
            pendingAction = null;
        }
        if (!parameterList.isEmpty()) {
            // A $parameters_read value of 1 reads once now. Values above 1 start polling, clamped
            // to 5 to 60 seconds; for example, 90 polls every 60 s, with the first run after 1 s.
            // Values of 0 or below start nothing.
            int readInterval = UiUtils.parseInt(unit.getMode().resolveStringOrNull("$parameters_read"), 10);
            if (readInterval == 1) {
                readParameters();
            } else if (readInterval > 1) {
                // The old timer is cancelled first so repeated rebuilds do not stack several
                // pollers.
                if (pollTimer != null) {
                    pollTimer.cancel();
                }
                (pollTimer = new Timer()).schedule(new DispatchTask(15, this), 1000L,
                        UiUtils.clamp(readInterval, 5, 60) * 1000);
            }
        }
    }

    /**
     * This completes what onNetworkUpdated started. The reloaded network may hold a new Unit
     * object, so the unit is found again by deviceId. If the unit is gone, the page closes.
     */
    @Override
    public final void onNetworkLoaded(Network2 network) {
        Unit current = unit;
        if (current != null && current.context == network && awaitingUnitSwitch) {
            awaitingUnitSwitch = false;
            Unit match = network.findUnit(current.deviceId);
            if (match != null) {
                // setUnit runs only when the reloaded network holds a different Unit object. It
                // keeps the current pageType and passes no input to replay.
                if (match != unit) {
                    setUnit(match, pageType, null);
                }
                onPrepareStart();
            } else {
                HostActivity host = (Casa) requireActivity();
                byte[] bytes = UiUtils.sharedBytes;
                host.getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Caches the activity's Bluetooth connector before inflating the page layout, so later code
     * can use the field.
     */
    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        DeviceLog.debug(this + "onCreateView");
        bluetoothConnector = ((Casa) requireActivity()).bluetoothConnector;
        return inflater.inflate(2131493135, group, false);
    }

    /**
     * Type 4 pages clear the active unit in the activity's ui. The toolbar title is then set to
     * the unit name when an action bar exists.
     */
    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        if (pageType == 4) {
            ((Casa) requireActivity()).ui.setActiveUnit(null);
        }
        PageActionBar actionBar = obtainToolbarController();
        if (actionBar != null) {
            actionBar.setTitle(unit.name());
        }
    }

    /**
     * A virtual node row was clicked: the node's unit opens in a luminaire page of its own. A row
     * whose unit is gone does nothing.
     */
    @Override
    public final void bindView(View view, Object item) {
        if (item instanceof Unit) {
            LampPage page = (LampPage) UI.openPage((Casa) requireActivity(), "UnitPage", LampPage.class, true, true, parentScreen, null, null);
            page.setUnit((Unit) item, 1, null);
        }
    }

    /**
     * Takes a free unit from the controller and registers a node at the unallocated address. If
     * registration fails, the free unit is removed from the network again and a short toast
     * reports a full network. Returns null in that case.
     */
    public final NodeState createVirtualNode(NodeController controller, VNodeType type) {
        VNodeConfig config = new VNodeConfig();
        config.type = type;
        // The address is fixed at 255 for every new virtual node, so addNode allocates one.
        config.address = 255;
        controller.getClass();
        Unit freeUnit = controller.createVNode(config.type);
        NodeState node = controller.addNode(config, freeUnit, null);
        if (node == null && freeUnit != null) {
            controller.unit.context.removeUnit(freeUnit);
            node = null;
        }
        if (node == null) {
            Toast.makeText((Casa) requireActivity(), "Network is full", 0).show();
            return null;
        }
        return node;
    }

    /**
     * Passes the change on to every child except the one that raised it, handing each child itself
     * as the source, so the child that started it is not notified again.
     */
    @Override
    public final void setActive(PageCallback source, boolean active) {
        ArrayList controllers = this.childControllers;
        if (controllers != null) {
            for (PageCallback controller : (ArrayList<PageCallback>) controllers) {
                if (controller != source) {
                    controller.setActive(controller, active);
                }
            }
        }
    }

    /**
     * True only when the unit has a device that supports remote access and that device belongs to
     * a network.
     */
    public final boolean hasRemoteUnit() {
        Device device = unit.device;
        Network2 network = device != null ? device.getNetwork() : null;
        return device != null && device.supportsRemote() && network != null;
    }

    /**
     * Unlike the update row in onClick, this passes the fixture to FirmwareUpdater, with both
     * trailing flags false, and attaches a progress listener for the unit and fixture.
     */
    public final void openUpdatePage(Casa casa, Fixture fixture) {
        Device device = unit.device;
        FirmwareUpdater updater = new FirmwareUpdater(device, fixture, device.getFirmwareGrade(), false, false);
        UpdatePage page = (UpdatePage) UI.openPage(casa, "UpdatePage", UpdatePage.class, true, true, this, null, null);
        page.updateState = updater;
        updater.page = page;
        page.progressListener = new MultiStateListener(unit, fixture);
    }

    /**
     * Turns off the shared allowProfileChange flag, then asks for a fixture id. The prompt is
     * prefilled with the id field of the templateId file; for example, a file holding id 12 gives
     * "12". When the file is missing, or has no id, defaultProfileId is used.
     */
    public final void changeProfile() {
        UiUtils.allowProfileChange = false;
        Casa casa = (Casa) requireActivity();
        JSONObject template = UiUtils.readJson(new File(casa.domain.getDataDir(), "templateId"));
        int profileId = defaultProfileId;
        UiUtils.showTextInput(casa, "ChangeProfile", null,
                String.valueOf(template != null ? template.optInt("id", profileId) : profileId), "Compatible Fixture ID",
                new FixtureIdListener(this, casa));
    }

    @Override
    public final void setColors(PageCallback source, float[] values) {}

    /**
     * rowIndex must be the even label slot of a pair, with its row at rowIndex + 1. Views are
     * looked up lazily when the section was hidden during the last refresh, so rowIds must already
     * be filled by onPrepareStart. If the root view is gone, nothing happens.
     */
    public final void setRowVisible(int sectionId, int rowIndex, boolean visible) {
        View view = getView();
        if (view == null) {
            return;
        }
        view.findViewById(sectionId).setVisibility(visible ? 0 : 8);
        if (visible) {
            View[] views = rowViews;
            // Slot views are looked up once and then kept. Only a null label slot triggers a
            // lookup of both the label and its row.
            if (views[rowIndex] == null) {
                int next = rowIndex + 1;
                int[] ids = rowIds;
                views[next] = view.findViewById(ids[next]);
                views[rowIndex] = view.findViewById(ids[rowIndex]);
            }
            updateRowIcons((TextView) views[rowIndex], (LinearLayout) views[rowIndex + 1]);
        }
    }

    /**
     * This only records that the unit's network changed. The page is rebuilt when onNetworkLoaded
     * reports the same network.
     */
    @Override
    public final void onNetworkUpdated(Network2 network) {
        Unit current = unit;
        if (current != null && current.context == network) {
            awaitingUnitSwitch = true;
        }
    }

    /**
     * Looks up the button's config without creating one. If a config exists, its target is set to
     * none. The row is redrawn either way.
     */
    public final void unassignButton(ButtonConfig2 button) {
        ButtonConfig config = unit.switchConfig.findButton(button.index, false);
        if (config != null) {
            config.setTarget(null, ButtonAction.ButtonActionNone);
        }
        refreshButton(button);
    }

    /**
     * Only an enabled mode linked to another (linkedTo above 0) is unlinked: its owner is reset to
     * the fixture's owner, it is disabled, and it is restyled dimmed.
     */
    public final void unlinkMode(TextView view) {
        UnitTitle mode = (UnitTitle) view.getTag();
        if (mode.enabled && mode.linkedTo > 0) {
            mode.setOwner(mode.unit.mode.owner());
            mode.setEnabled(false);
            styleModeView(view);
        }
    }

    /**
     * For this page's unit only, refreshes the row states, the lux text when the light sensor
     * section is showing, and the virtual node list.
     */
    @Override
    public final void onUnitStateChanged(Unit changed) {
        if (changed == unit) {
            updateAllRows();
            Unit current = unit;
            if (current != null) {
                TextView text = luxText;
                if (text != null) {
                    text.setText(Unit.formatLevel(current.getLux(), current));
                }
            }
            refreshVirtualNodes();
        }
    }

    /**
     * An enabled row gets this page as its click listener and the normal text color. A disabled
     * row loses its listener, gets the muted color, and gets a filtered copy of its start
     * drawable. The extra-settings row is enabled only with hasExtraSettings, the controls row
     * only while online, and any other row whenever a unit is set.
     */
    public final void updateRowIcons(TextView label, LinearLayout row) {
        if (label != null && row != null) {
            ((Casa) requireActivity()).ui.updateViewTint(label, true, false);
            Drawable[] drawables = label.getCompoundDrawablesRelative();
            Drawable startDrawable = drawables[0];
            boolean enabled = unit != null;
            int id = row.getId();
            if (id != 2131296972) {
                if (id == 2131296991) {
                    enabled = enabled && unit.online;
                }
            } else {
                enabled = enabled && unit.hasExtraSettings();
            }
            if (enabled) {
                row.setOnClickListener(this);
                Casa casa = (Casa) requireActivity();
                byte[] bytes = UiUtils.sharedBytes;
                ErrorLog.setTextColor(casa, 2131100555, null, label);
                if (startDrawable != null) {
                    ((Casa) requireActivity()).ui.updateViewTint(label, false, false);
                }
            } else {
                row.setOnClickListener(null);
                Casa casa = (Casa) requireActivity();
                byte[] bytes = UiUtils.sharedBytes;
                ErrorLog.setTextColor(casa, 2131099706, null, label);
                if (startDrawable != null) {
                    // mutate gives this label its own drawable state, so the disabled filter does
                    // not change other views that use the same drawable resource.
                    Drawable disabledDrawable = startDrawable.mutate();
                    disabledDrawable.setColorFilter(UiUtils.disabledFilter);
                    label.setCompoundDrawablesRelativeWithIntrinsicBounds(disabledDrawable, drawables[1],
                            drawables[2], drawables[3]);
                }
            }
        }
    }

    /**
     * Walks indexes 0, 2 up to 14 and passes index + 1 as the row, so rowViews must keep an even
     * length.
     */
    public final void updateAllRows() {
        int index = 0;
        while (true) {
            View[] views = rowViews;
            if (index >= views.length) {
                return;
            }
            updateRowIcons((TextView) views[index], (LinearLayout) views[index + 1]);
            index += 2;
        }
    }

    /**
     * Both result launchers are registered during onCreate, which the activity result API requires
     * to happen before the fragment is started. Image picks come back through PageListener 4 and
     * the other contract through PageListener 3.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(null);
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult permissionContract = new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult();
        permissionLauncher = registerForActivityResult(permissionContract, new PageListener(this, 3));
        androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia imageContract = new androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia();
        imageLauncher = registerForActivityResult(imageContract, new PageListener(this, 4));
    }

    /**
     * The button's name is resolved twice: first through the button's fixture, then through the
     * unit's mode. The row is tagged with the button so refreshButton, onResume and handleInput
     * can find it with findViewWithTag.
     */
    public final View createButtonView(ButtonConfig2 button) {
        View view = ((Casa) requireActivity()).getLayoutInflater().inflate(2131493116, null);
        View row = (LinearLayout) view.findViewById(2131297406);
        TextView actionText = (TextView) view.findViewById(2131297409);
        TextView detailText = (TextView) view.findViewById(2131297407);
        TextView nameText = (TextView) view.findViewById(2131297408);
        String labelKey = button.fixture.resolveString(button.name);
        nameText.setText(unit.mode.resolveString(labelKey));
        row.setTag(button);
        row.setOnClickListener(this);
        updateButtonView(button, actionText, detailText);
        return view;
    }

    /**
     * True as soon as any child controller reports that it is active. It returns false before
     * setUnit has run.
     */
    @Override
    public final boolean isActive() {
        ArrayList controllers = this.childControllers;
        if (controllers != null) {
            for (PageCallback controller : (ArrayList<PageCallback>) controllers) {
                if (controller.isActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After the base teardown, each child controller created in onPrepareStart has refresh called
     * on it.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        for (PageCallback controller : (ArrayList<PageCallback>) childControllers) {
            controller.refresh();
        }
    }

    /**
     * Clears the unit's photo profile and template, so refreshIcon shows the placeholder text view
     * instead of an image.
     */
    public final void resetUnitAssignments() {
        unit.setProfile(null);
        unit.setTemplateMode(null);
        refreshIcon();
    }

    /**
     * True only for battery switches whose scheme is Xpress or Xpress with off. onClick uses this
     * to open the Xpress page for extended-grade networks.
     */
    public final boolean isXpressSwitch() {
        Fixture fixture = unit.mode;
        if (fixture.type == FixtureType.FixtureTypeBatterySwitch) {
            SwitchScheme scheme = fixture.switchScheme;
            if (scheme == SwitchScheme.SwitchSchemeXpress || scheme == SwitchScheme.SwitchSchemeXpressWithOff) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void refresh() {}

    /**
     * Maps an input type to a page action. Ordinal 0 opens the smart switch, 1 to 4 open push
     * buttons 0 to 3, and 5 opens the rotary switch. Ordinals 6 to 9 replay a tap on switch
     * buttons 0 to 3, and 14 to 17 open push buttons 4 to 7; for example, ordinal 15 opens index 5
     * only when pushButtonCount is above 5. Other ordinals do nothing.
     */
    public final void handleInput(InputType input) {
        switch (input.ordinal()) {
            case 0:
                if (unit.mode.hasSmartSwitch) {
                    PlaceholderPage page = (PlaceholderPage) UI.openPage((Casa) requireActivity(), "SmartSwitchPage", PlaceholderPage.class, true, true, parentScreen, null, null);
                    Unit current = unit;
                    page.getClass();
                    SmartSwitchControl control = current.smartSwitch;
                    page.setAction(current, control == null ? new SmartSwitchControl(current, ControlActionType.ControlActionTypeNone) : control, 0, 2131821496, null,
                            0);
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                {
                    int ordinal = input.ordinal();
                    InputType[] inputTypes = InputType.VALUES;
                    int index = ordinal - 1;
                    if (index < unit.mode.pushButtonCount) {
                        openPushButton(index);
                    }
                    break;
                }
            case 5:
                if (unit.mode.hasRotarySwitch) {
                    openRotarySwitch();
                }
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                {
                    int ordinal = input.ordinal();
                    InputType[] inputTypes = InputType.VALUES;
                    int index = ordinal - 6;
                    ArrayList buttons = unit.switchButtons();
                    if (index < buttons.size()) {
                        ButtonConfig2 button = (ButtonConfig2) buttons.get(index);
                        View view = getView();
                        LinearLayout buttonRow;
                        if (view != null) {
                            // A switch button is replayed as a click on its row, so the same popup
                            // flow runs as for a real tap. This needs the view to be built, which
                            // is why setUnit defers the input.
                            buttonRow = (LinearLayout) view.findViewWithTag(button);
                        } else {
                            buttonRow = null;
                        }
                        if (buttonRow != null) {
                            onClick(buttonRow);
                        }
                    }
                    break;
                }
            case 14:
            case 15:
            case 16:
            case 17:
                {
                    int ordinal = input.ordinal();
                    InputType[] inputTypes = InputType.VALUES;
                    int index = ordinal - 10;
                    if (index < unit.mode.pushButtonCount) {
                        openPushButton(index);
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Indexes at or beyond pushButtonCount are ignored, so the fallback rows from onPrepareStart
     * open only within that count.
     */
    public final void openPushButton(int index) {
        if (index < unit.mode.pushButtonCount) {
            PlaceholderPage page = (PlaceholderPage) UI.openPage((Casa) requireActivity(), "PushButtonPage", PlaceholderPage.class, true, true, parentScreen, null, null);
            Unit current = unit;
            page.getClass();
            page.setAction(current, current.getPushButton(index), index, 2131821484, null, 1);
        }
    }

    /**
     * Unlike openPushButton, this has no check of its own. handleInput checks hasRotarySwitch
     * before calling it.
     */
    public final void openRotarySwitch() {
        PlaceholderPage page = (PlaceholderPage) UI.openPage((Casa) requireActivity(), "RotarySwitchPage", PlaceholderPage.class, true, true, parentScreen, null, null);
        Unit current = unit;
        page.getClass();
        page.setAction(current, current.getRotarySwitch(), 0, 2131821487, null, 3);
    }

    /**
     * Opens the sensor list limited to one selection and preselects the current linked sensor when
     * there is one. The choice comes back through PageListener 6.
     */
    public final void openSensorList() {
        DeviceSelectionPage page = (DeviceSelectionPage) UI.openPage((Casa) requireActivity(), "SensorListPageV2", DeviceSelectionPage.class, true, true, parentScreen, null, null);
        ArrayList selected = new ArrayList<>();
        Unit sensor = unit.getLinkedSensor();
        if (sensor != null) {
            selected.add(sensor);
        }
        Casa casa = (Casa) requireActivity();
        PageListener listener = new PageListener(this, 6);
        page.getClass();
        SelectionState selection = new SelectionState(new MessagingHelper(casa.domain, casa.bluetoothConnector, 1));
        page.selection = selection;
        ArrayList current = selection.selected;
        current.clear();
        current.addAll(selected);
        selection.setSelectionCount(1, false);
        page.resultHandler = listener;
    }

    /**
     * Asks the activity for the camera permission. SettingsConfirmCallback 2 receives the outcome.
     */
    public final void requestCameraPermission() {
        ((Casa) requireActivity()).requestAppPermissions(new SettingsConfirmCallback(this, 2), new String[]{"android.permission.CAMERA"});
    }

    /**
     * Re-highlights the row of a switch button whose menu was open, since the row's selected state
     * is set by hand in onClick.
     */
    @Override
    public final void onResume() {
        super.onResume();
        View view = getView();
        ButtonConfig2 button = selectedButton;
        if (button != null) {
            View buttonView;
            if (view != null) {
                buttonView = view.findViewWithTag(button);
            } else {
                buttonView = null;
            }
            if (buttonView != null) {
                buttonView.setSelected(true);
            }
        }
    }

    /**
     * Launches the system media picker limited to images. The result arrives at the launcher
     * registered in onCreate.
     */
    public final void pickImage() {
        androidx.activity.result.ActivityResultLauncher launcher = imageLauncher;
        androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType = androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE;
        androidx.activity.result.PickVisualMediaRequest request = new androidx.activity.result.PickVisualMediaRequest.Builder().setMediaType(mediaType).build();
        launcher.launch(request);
    }

    /**
     * A room photo takes precedence over the template icon, and the template icon is created
     * lazily on first use. Exactly one of the image and the placeholder text is left visible, with
     * its alpha set to match. It does nothing until the info section has assigned iconView.
     */
    public final void refreshIcon() {
        if (iconView == null) {
            return;
        }
        Unit current = unit;
        RoomPhoto photo = current.profile;
        Bitmap bitmap;
        if (photo != null) {
            bitmap = photo.getPlaceholder();
        } else {
            Fixture appearance = current.template;
            if (appearance != null) {
                if (appearance.icon == null) {
                    appearance.createIcon();
                }
                if (appearance.icon != null) {
                    Fixture currentAppearance = current.template;
                    if (currentAppearance.icon == null) {
                        currentAppearance.createIcon();
                    }
                    bitmap = currentAppearance.icon;
                } else {
                    bitmap = null;
                }
            } else {
                bitmap = null;
            }
        }
        if (bitmap != null) {
            DeviceLog.debug(this + " refreshIcon " + bitmap.getWidth() + " x " + bitmap.getHeight());
            iconView.setImageBitmap(bitmap);
            iconPlaceholder.setAlpha(0.0F);
            iconPlaceholder.setVisibility(8);
            iconView.setVisibility(0);
            iconView.setAlpha(1.0F);
        } else {
            iconView.setAlpha(0.0F);
            iconView.setVisibility(8);
            iconPlaceholder.setVisibility(0);
            iconPlaceholder.setAlpha(1.0F);
        }
    }

    /**
     * Marks the name as edited only when the reported text equals the field's current content. If
     * the name contains an emoji, an alert is shown whose click listener receives the field and
     * the text.
     */
    @Override
    public final void onTextValue(String text) {
        TextInputEditText input = this.nameInput;
        if (input != null && TextUtils.equals(text, UiUtils.text(input))) {
            nameEdited = true;
            TextInputEditText currentInput = this.nameInput;
            String name = UiUtils.text(currentInput);
            if (UiUtils.hasEmoji(name)) {
                UiUtils.showAlert((Casa) requireActivity(), "EmojiAlert", 2131821011, 2131821010, 2131820677,
                        new DialogClickListener(currentInput, 24, name), -1, null);
            }
        }
    }

    /**
     * This registration is paired with the removal in onStop.
     */
    @Override
    public final void onStart() {
        super.onStart();
        unit.context.dispatchEvent(this);
    }

    /**
     * Scene fixtures whose faceplate ordinal is not 6, 7 or 8 and whose faceplate is rotated show
     * the unit icon turned 180 degrees in a new bitmap. Everything else shows the icon unchanged.
     * It does nothing until the switch picture has been looked up.
     */
    public final void updateSwitchImage(Unit switchUnit, Fixture fixture) {
        if (switchImage != null) {
            int style;
            Bitmap bitmap;
            if (fixture.isSceneFixture() && (style = ControlTypes.ordinalOf(switchUnit.faceplateType())) != 6 && style != 7 && style != 8 && switchUnit.isFaceplateRotated()) {
                Matrix matrix = new Matrix();
                matrix.postRotate(180.0F);
                bitmap = Bitmap.createBitmap(switchUnit.getIcon(), 0, 0, switchUnit.getIcon().getWidth(), switchUnit.getIcon().getHeight(), matrix, true);
            } else {
                bitmap = switchUnit.getIcon();
            }
            switchImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Undoes onStart's registration and stops polling. If the view still exists, it hides the
     * keyboard and saves a pending name edit through onEditorAction. On type 4 pages a dirty DALI
     * gateway is recorded as a unit change.
     */
    @Override
    public final void onStop() {
        super.onStop();
        unit.context.removeListener(this);
        Timer timer = pollTimer;
        DaliGateway gatewayConfig = null;
        if (timer != null) {
            timer.cancel();
            pollTimer = null;
        }
        View view = getView();
        if (view != null) {
            UiUtils.hideKeyboard(view, (Casa) requireActivity(), parentScreen);
            onEditorAction(nameInput, 0, null);
        }
        if (pageType == 4) {
            Unit current = unit;
            if (current != null) {
                gatewayConfig = current.getDaliGateway();
            }
            if (gatewayConfig != null && gatewayConfig.dirty) {
                unit.markChanged(true, true);
            }
        }
    }

    /**
     * Enabled modes are drawn fully opaque with one text color. Disabled modes use alpha 0.33 and
     * the muted color.
     */
    public final void styleModeView(TextView view) {
        UnitTitle mode = (UnitTitle) view.getTag();
        view.setAlpha(mode.enabled ? 1.0F : 0.33F);
        Casa casa = (Casa) requireActivity();
        int color = mode.enabled ? 2131100533 : 2131100555;
        byte[] bytes = UiUtils.sharedBytes;
        ErrorLog.setTextColor(casa, color, null, view);
    }

    /**
     * Rebinds the label of each shown parameter whose tag matches the event. Passing a null text
     * view leaves the lookup of the row to bindLabel.
     */
    @Override
    public final void onChange(ChangeEvent event) {
        DeviceLog.debug(this + "parameterValueChanged " + event);
        for (Parameter parameter : (ArrayList<Parameter>) parameters) {
            if (parameter.tag == event.tag) {
                parameter.bindLabel((Casa) requireActivity(), getView(), null, unit);
            }
        }
    }

    /**
     * Sends a request through the network's device controller for each read-direction parameter.
     * It does nothing when the unit has no network or the network has no controller.
     */
    public final void readParameters() {
        Network2 network = unit.context;
        if (network == null) {
            return;
        }
        DeviceController controller = network.controller;
        if (controller == null) {
            return;
        }
        for (Parameter parameter : (ArrayList<Parameter>) parameters) {
            if (parameter.direction == ParameterDirection.ParameterDirectionRead) {
                controller.onMessage(parameter, unit);
            }
        }
    }

    /**
     * Opens the controls for a mode. The ResultCallback receives the mode and its view so the mode
     * can be restyled afterwards.
     */
    public final void showModeControls(TextView view) {
        UnitTitle mode = (UnitTitle) view.getTag();
        ((Casa) requireActivity()).ui.showControls(mode, 1, new ResultCallback(this, mode, view, 13));
    }

    public final void showAppearanceSelection(ArrayList appearances) {
        Casa casa = (Casa) requireActivity();
        ((ItemListFragment) UI.openPage(casa, "AppearanceSelectionPage", ItemListFragment.class, true, true, parentScreen, null, null))
                .setItems(casa.domain, null, 2131821071, appearances, new FixtureIdListener(this, casa), true);
    }

    /**
     * The picker starts with an empty selection. MultiHolder 18 receives the chosen unit together
     * with the button.
     */
    public final void selectUnitForButton(ButtonConfig2 button) {
        CellListFragment page = (CellListFragment) UI.openPage((Casa) requireActivity(), CellListFragment.class.getName(), CellListFragment.class, true, true, parentScreen, null, null);
        Network2 network = unit.context;
        MultiHolder callback = new MultiHolder(18, this, button, false);
        // Only units a button can act on (controllable, accessible, network ready) can be picked.
        SceneFilter filter = new SwitchDelegate(1);
        page.getClass();
        page.setup(network, null, 2, Collections.emptyList(), callback, filter);
    }

    /**
     * The single click handler for the page, tried in this order: the behaviour picker, the back
     * tag, mode taps, switch toggles, fixed rows by id, popup option ids, switch-button rows, a
     * pending button menu, a pending mode menu, parameters, and finally gateway rows. Most
     * branches return, so the first match wins. A pending button choice that opens a selector
     * falls through to the later checks.
     */
    @Override
    public final void onClick(View view) {
        // While the behaviour menu is open, every click is taken as a menu choice. A view whose id
        // matches one of the four ControlBehaviourPage.behaviourLabelIds selects that behaviour and saves
        // it only if it changed. Any other click is swallowed by the return below.
        if (behaviourMenuOpen) {
            int index = 0;
            while (index < 4) {
                if (ControlBehaviourPage.behaviourLabelIds[index] != view.getId()) {
                    index++;
                    continue;
                }
                Unit current = unit;
                ManualControlBehaviour behaviour = ManualControlBehaviour.fromIndex(index);
                if (behaviour != current.behaviour) {
                    current.behaviour = behaviour;
                    current.markChanged(true, false);
                }
                updateManualControl();
                break;
            }
            return;
        }
        if (view.getTag() == "back") {
            HostActivity host = (Casa) requireActivity();
            byte[] bytes = UiUtils.sharedBytes;
            host.getSupportFragmentManager().popBackStack();
            return;
        }
        // A mode tap switches the mode's unit to that mode's fallback state. It does nothing when
        // the mode has no unit.
        if (view.getTag() instanceof UnitTitle) {
            UnitTitle mode = (UnitTitle) view.getTag();
            Unit modeUnit = mode.unit;
            if (modeUnit != null) {
                modeUnit.setState(mode.getEffectiveFallback(), null);
            }
            return;
        }
        // The repeat row flips longPressAllOff, calls attach on the switch config, and syncs its
        // toggle from the stored value.
        if (view.getId() == 2131297678) {
            SwitchConfig config = unit.switchConfig;
            boolean repeat = config.longPressAllOff;
            boolean toggled = !repeat;
            if (repeat != toggled) {
                config.longPressAllOff = toggled;
                config.attach();
            }
            ((Checkable) view.findViewById(2131297681)).setChecked(config.longPressAllOff);
            return;
        }
        // The inverted state is stored as the integer 1 or 0 under invertedPressState in the
        // config's parameters JSON, which is created when first needed.
        if (view.getId() == 2131297671) {
            SwitchConfig config = unit.switchConfig;
            int inverted = !config.isInvertedPressState() ? 1 : 0;
            if (inverted != (config.isInvertedPressState() ? 1 : 0)) {
                Integer value = inverted;
                if (config.parameters == null) {
                    config.parameters = new JSONObject();
                }
                UiUtils.putValue(config.parameters, "invertedPressState", value);
                config.attach();
            }
            ((Checkable) view.findViewById(2131297674)).setChecked(config.isInvertedPressState());
            return;
        }
        int id = view.getId();
        int offText = 2131822287;
        // The hold row flips toggleDisabled. The toggle shows the inverse, and the status text is
        // chosen from the new value.
        if (id == 2131297683) {
            SwitchConfig config = unit.switchConfig;
            boolean hold = config.toggleDisabled;
            boolean toggled = !hold;
            if (hold != toggled) {
                config.toggleDisabled = toggled;
                config.attach();
            }
            ((Checkable) view.findViewById(2131297686)).setChecked(!config.toggleDisabled);
            ((TextView) ((View) view.getParent()).findViewById(2131297685)).setText(unit.switchConfig.toggleDisabled ? 2131822286 : offText);
            return;
        }
        // Same pattern as the hold row, but for the unit's pushButtonToggleDisabled, followed by
        // markChanged.
        if (view.getId() == 2131297346) {
            Unit current = unit;
            boolean disabled = current.pushButtonToggleDisabled;
            boolean toggled = !disabled;
            if (disabled != toggled) {
                current.pushButtonToggleDisabled = toggled;
                current.markChanged(true, true);
            }
            ((Checkable) view.findViewById(2131297349)).setChecked(!unit.pushButtonToggleDisabled);
            ((TextView) ((View) view.getParent()).findViewById(2131297348)).setText(unit.pushButtonToggleDisabled ? 2131822286 : offText);
            return;
        }
        // Presence is flipped through setPresenceDisabled, and the toggle is then read back from
        // the stored setting.
        if (view.getId() == 2131296980) {
            Unit current = unit;
            current.setPresenceDisabled(!current.getBooleanSetting("presence.disabled"));
            ((Checkable) view.findViewById(2131297544)).setChecked(!unit.getBooleanSetting("presence.disabled"));
            return;
        }
        if (view.getId() == 2131296908) {
            Unit current = unit;
            // The lux.disabled setting is stored as the integer 1 or 0. The toggle shows the
            // inverse of the stored flag.
            int disabled = !current.getBooleanSetting("lux.disabled") ? 1 : 0;
            if (disabled != (current.getBooleanSetting("lux.disabled") ? 1 : 0)) {
                current.putSetting(disabled, "lux.disabled");
                current.markChanged(true, true);
            }
            ((Checkable) view.findViewById(2131296527)).setChecked(!unit.getBooleanSetting("lux.disabled"));
            return;
        }
        // Each tap switches the id row between model and address. Only the step to the address
        // copies it to the clipboard, labelled with the unit name.
        if (view.getId() == 2131297013) {
            if (copiedToClipboard) {
                idLabel.setText(2131821504);
                this.idValueText.setText(unit.mode.model);
                copiedToClipboard = Boolean.FALSE;
            } else {
                idLabel.setText(2131821492);
                // The English locale keeps the uppercase hex letters stable whatever the device's
                // locale is.
                String address = unit.address.toHexString().toUpperCase(Locale.ENGLISH);
                this.idValueText.setText(address);
                copiedToClipboard = Boolean.TRUE;
                ((ClipboardManager) ((Casa) requireActivity()).getSystemService("clipboard"))
                        .setPrimaryClip(ClipData.newPlainText(unit.name(), address));
            }
            return;
        }
        // Builds the unit action menu. Which entries appear depends on whether the unit counts as
        // online, whether it is a virtual node, whether there is an admin session, and the
        // fixture's firmware fields. The cancel entry is added in every case.
        if (view.getId() == 2131296932) {
            Device device = unit.device;
            Fixture fixture = unit.mode;
            boolean nodeController = fixture.isVirtualNode();
            fixture.isDaliDevice();
            NodeController parentController;
            if (nodeController) {
                parentController = unit.getVirtualNodeHost();
            } else {
                parentController = null;
            }
            boolean fixedProfile = fixture.hasFixedProfile();
            Unit controllerUnit;
            boolean controllerOnline;
            if (parentController != null && (controllerUnit = parentController.unit) != null) {
                controllerOnline = controllerUnit.online;
            } else {
                controllerOnline = false;
            }
            boolean online;
            // A gateway counts as online when its device reports a gateway unit, even if the
            // unit's own online flag is false.
            if (fixture.isGateway() && device != null && device.gatewayUnit() != null) {
                online = true;
            } else {
                online = unit.online;
            }
            AnchoredPopupFragment menu = AnchoredPopupFragment.create((Casa) requireActivity(), null);
            boolean reachable = device != null && device.isReachable();
            String sessionId;
            if (((Casa) requireActivity()).domain.adminSession != null) {
                sessionId = ((Casa) requireActivity()).domain.adminSession;
            } else {
                sessionId = null;
            }
            ((Casa) requireActivity()).domain.getClass();
            if (online && !nodeController) {
                if (!TextUtils.isEmpty(sessionId)) {
                    menu.addOptionRow((Casa) requireActivity(), 0, "Administrative unpair", new UnitActionClickListener(this, device, 0));
                }
                if (reachable && (device.getFixture().isDaliDevice() || device.getFixture().isSensor())) {
                    menu.addOption((Casa) requireActivity(), 2131820669, new UnitActionClickListener(this, device, 1));
                }
                menu.addOptionRow((Casa) requireActivity(), 0, "Reload fixture profile", new PageActionClickListener2(this, 0));
                if (fixture.isOwnerIdle()) {
                    menu.addOption((Casa) requireActivity(), 2131820639, new AppearanceClickListener(this, fixture, 0));
                }
            }
            if (online) {
                // The fixture id entry needs an admin session, a profile that is not fixed, and
                // either the fxt permission or an admin username with a certain prefix. Virtual
                // nodes qualify only when the unit has no node controller of its own.
                if (!TextUtils.isEmpty(sessionId) && (!nodeController || unit.getNodeController() == null) && !fixedProfile) {
                    boolean fixtureEditor = ((Casa) requireActivity()).domain.permissions != null && ((Casa) requireActivity()).domain.permissions.contains("fxt");
                    boolean makerAccount = ((Casa) requireActivity()).domain.adminUsername.contains("norval-");
                    if (fixtureEditor || makerAccount) {
                        menu.addOptionRow((Casa) requireActivity(), 0, "[NORVAL] Set Fixture ID", new PageActionClickListener2(this, 1));
                    }
                }
                if (nodeController && controllerOnline && fixture.isOwnerIdle()) {
                    menu.addOption((Casa) requireActivity(), 2131821071, new AppearanceClickListener(this, fixture, 1));
                }
            }
            // The firmware entries need an admin session and a unit that is not a virtual node.
            // The addon and vendor entries also need their firmware type fields to be non-empty.
            if (!TextUtils.isEmpty(sessionId) && !nodeController) {
                menu.addOption((Casa) requireActivity(), 2131820715, new PageActionClickListener2(this, 2));
                if (!TextUtils.isEmpty(fixture.addonType)) {
                    menu.addOption((Casa) requireActivity(), 2131820716, new PageActionClickListener2(this, 3));
                }
                if (!TextUtils.isEmpty(fixture.vendorFirmwareType)) {
                    menu.addOption((Casa) requireActivity(), 2131820717, new PageActionClickListener2(this, 4));
                }
            }
            menu.addOption((Casa) requireActivity(), 2131820638, null);
            menu.showAnchored((Casa) requireActivity(), "unitActionMenu", view, new PageListener(this, 0));
            return;
        }
        // Shows nine node-controller actions, each an ActionClickListener with its own index from
        // 0 to 8, anchored to the developer button.
        if (view.getId() == 2131296516) {
            NodeController controller = unit.getNodeController();
            if (controller != null) {
                AnchoredPopupFragment menu = AnchoredPopupFragment.create((Casa) requireActivity(), null);
                menu.addOptionRow((Casa) requireActivity(), 0, "Create virtual node", new ActionClickListener(this, controller, 0));
                menu.addOptionRow((Casa) requireActivity(), 0, "Add test set [9x Types]", new ActionClickListener(this, controller, 1));
                menu.addOptionRow((Casa) requireActivity(), 0, "Add set [2x D/TW/XY/XY+TW]", new ActionClickListener(this, controller, 2));
                menu.addOptionRow((Casa) requireActivity(), 0, "Add set [16x Dim]", new ActionClickListener(this, controller, 3));
                menu.addOptionRow((Casa) requireActivity(), 0, "Add set [8x XY+TW]", new ActionClickListener(this, controller, 4));
                menu.addOptionRow((Casa) requireActivity(), 0, "Link virtual nodes", new ActionClickListener(this, controller, 5));
                menu.addOptionRow((Casa) requireActivity(), 0, "Write controller settings", new ActionClickListener(this, controller, 6));
                menu.addOptionRow((Casa) requireActivity(), 0, "Reset settings (unlink nodes)", new ActionClickListener(this, controller, 7));
                menu.addOptionRow((Casa) requireActivity(), 0, "Reset settings (remove nodes)", new ActionClickListener(this, controller, 8));
                menu.showAnchored((Casa) requireActivity(), "nodeControllerActionMenu", view, new PageListener(this, 0));
            }
            return;
        }
        if (view.getId() == 2131296913) {
            DaliScanPage page = (DaliScanPage) UI.openPage((Casa) requireActivity(), "DiagnosticsPage", DaliScanPage.class, true, true, parentScreen, null, null);
            Casa casa = (Casa) requireActivity();
            Unit current = unit;
            page.getClass();
            if (current != null) {
                page.init(casa, current.device);
                page.unit = current;
                page.deviceName = current.name();
            }
            return;
        }
        // Nothing happens when the device is unreachable or when a network upgrade prompt is shown
        // instead. canUpdateFirmware takes priority; needsUpdate alone sets the fourth
        // FirmwareUpdater flag to true.
        if (view.getId() == 2131297012) {
            Device device = unit.device;
            if (device != null && device.isReachable() && !UI.showNetworkUpgradeIfNeeded((Casa) requireActivity(), device.getNetwork(), this, new View((Casa) requireActivity()), 11)) {
                FirmwareUpdater updater;
                if (device.canUpdateFirmware()) {
                    updater = new FirmwareUpdater(device, null, device.getFirmwareGrade(), false, false);
                } else if (device.needsUpdate()) {
                    updater = new FirmwareUpdater(device, null, device.getFirmwareGrade(), true, false);
                } else {
                    updater = null;
                }
                if (updater != null) {
                    UpdatePage page = (UpdatePage) UI.openPage((Casa) requireActivity(), "UpdatePage", UpdatePage.class, true, true, parentScreen, null, null);
                    page.updateState = updater;
                    updater.page = page;
                }
            }
            return;
        }
        // The remote row and the extra-settings row both require the admin role. The callback
        // indexes 0 and 1 continue once the role check passes.
        if (view.getId() == 2131297007) {
            unit.context.requireRole(KeyRole.RoleAdmin, new SettingsConfirmCallback(this, 0));
            return;
        }
        if (view.getId() == 2131296972) {
            if (!unit.hasExtraSettings()) {
                return;
            }
            unit.context.requireRole(KeyRole.RoleAdmin, new SettingsConfirmCallback(this, 1));
            return;
        }
        if (view.getId() == 2131296991) {
            ((Casa) requireActivity()).ui.showControls(unit, 1, null);
            return;
        }
        if (view.getId() == 2131296892) {
            CalibrationPage page = (CalibrationPage) UI.openPage((Casa) requireActivity(), "BeaconSetupPage", CalibrationPage.class, true, true, parentScreen, null, null);
            Unit current = unit;
            page.load(current.context, current);
            return;
        }
        // The icon menu always offers the image picker. It offers appearances when the mode has
        // any, the camera when the hardware exists, and reset only when refreshIcon's lookup would
        // find an image.
        if (view.getId() == 2131296914 || view.getId() == 2131296917 || view.getId() == 2131296915) {
            AnchoredPopupFragment menu = AnchoredPopupFragment.create((Casa) requireActivity(), null);
            if (unit.getMode().hasAppearances()) {
                menu.addOption((Casa) requireActivity(), 2131821489, this);
            }
            if (((Casa) requireActivity()).getPackageManager().hasSystemFeature("android.hardware.camera")) {
                menu.addOption((Casa) requireActivity(), 2131821502, this);
            }
            menu.addOption((Casa) requireActivity(), 2131821503, this);
            Unit current = unit;
            RoomPhoto photo = current.profile;
            Bitmap bitmap;
            if (photo != null) {
                bitmap = photo.getPlaceholder();
            } else {
                Fixture appearance = current.template;
                if (appearance != null) {
                    if (appearance.icon == null) {
                        appearance.createIcon();
                    }
                    if (appearance.icon != null) {
                        Fixture currentAppearance = current.template;
                        if (currentAppearance.icon == null) {
                            currentAppearance.createIcon();
                        }
                        bitmap = currentAppearance.icon;
                    } else {
                        bitmap = null;
                    }
                } else {
                    bitmap = null;
                }
            }
            if (bitmap != null) {
                menu.addOption((Casa) requireActivity(), 2131821457, this);
            }
            menu.showAnchored((Casa) requireActivity(), "LampIcon", view, new PageListener(this, 0));
            return;
        }
        if (view.getId() == 2131296925 || view.getId() == 2131296934) {
            PagerFragment page = (PagerFragment) UI.openPage((Casa) requireActivity(), "EnOceanSwitchPage", PagerFragment.class, true, true, getParentScreen(), null, null);
            Casa casa = (Casa) requireActivity();
            Unit current = unit;
            page.getClass();
            page.initPages(casa, current.context, current, false);
            return;
        }
        if (view.getId() == 2131296998) {
            PlaceholderPage page = (PlaceholderPage) UI.openPage((Casa) requireActivity(), "SmartSwitchPage", PlaceholderPage.class, true, true, parentScreen, null, null);
            Unit current = unit;
            page.getClass();
            SmartSwitchControl control = current.smartSwitch;
            page.setAction(current, control == null ? new SmartSwitchControl(current, ControlActionType.ControlActionTypeNone) : control, 0, 2131821496, null,
                    0);
            return;
        }
        // Push-button rows carry an Integer index and the rotary row a UnitBinding2.
        if (view.getId() == 2131296965) {
            if (view.getTag() instanceof Integer) {
                openPushButton((Integer) view.getTag());
            } else if (view.getTag() instanceof UnitBinding2) {
                openRotarySwitch();
            }
            return;
        }
        if (view.getId() == 2131296958) {
            PlaceholderPage page = (PlaceholderPage) UI.openPage((Casa) requireActivity(), "PresenceSensorPage", PlaceholderPage.class, true, true, parentScreen, null, null);
            Unit current = unit;
            page.getClass();
            page.setAction(current, current.getPresenceSensor(), 0, 2131821482, null, 2);
            return;
        }
        // The daylight page gets a field-by-field copy of the unit's sensor settings rather than
        // the unit's own object, with its offset starting at the copied calibration.
        if (view.getId() == 2131296907) {
            DaylightCalibrationPage page = (DaylightCalibrationPage) UI.openPage((Casa) requireActivity(), "DaylightSensorPage", DaylightCalibrationPage.class, true, true, parentScreen, null, null);
            Unit current = page.fixture = unit;
            page.doneCallback = null;
            SensorSettings settings = current.getDaylightSensor();
            settings.getClass();
            SensorSettings copy = new SensorSettings();
            copy.enabled = settings.enabled;
            copy.sensitivity = settings.sensitivity;
            copy.tolerance = settings.tolerance;
            copy.calibration = settings.calibration;
            copy.setGain(settings.gain);
            page.calibration = copy;
            page.offset = copy.calibration;
            return;
        }
        if (view.getId() == 2131296940) {
            openSensorList();
            return;
        }
        if (view.getId() == 2131296986) {
            ((StartupModePage) UI.openPage((Casa) requireActivity(), "StartupStatePage", StartupModePage.class, true, true, parentScreen, null, null)).unit = unit;
            return;
        }
        // Sets the flag so the next click is read as a behaviour choice by the first branch of
        // this method.
        if (view.getId() == 2131296893) {
            behaviourMenuOpen = true;
            ControlBehaviourPage.openBehaviourPicker((Casa) requireActivity(), this, false, view, new PageListener(this, 0));
            return;
        }
        // The unit's timeout is multiplied by 60 before it is passed to the interval editor, which
        // gets 0 to 46740 as its range. PageListener 1 receives the result.
        if (view.getId() == 2131297002) {
            ((DurationEditPage) UI.openPage((Casa) requireActivity(), "IntervalPickerPage", DurationEditPage.class, true, true, parentScreen, null, null))
                    .setup(2, UiUtils.string((Casa) requireActivity(), 2131821468), 0, 46740, unit.timeout * 60, false, null,
                    new PageListener(this, 1));
            return;
        }
        // These ids are the same string ids passed to addOption in the icon menu, with this page
        // as the listener.
        if (view.getId() == 2131821489) {
            ItemListFragment page = (ItemListFragment) UI.openPage((Casa) requireActivity(), "AppearanceSelectionPage", ItemListFragment.class, true, true, parentScreen, null, null);
            Domain domain = ((Casa) requireActivity()).domain;
            Unit current = unit;
            page.setItems(domain, current.template, 2131821490, current.mode.getAppearances(), new PageListener(this, 2), true);
            return;
        }
        if (view.getId() == 2131821503) {
            pickImage();
            return;
        }
        if (view.getId() == 2131821502) {
            requestCameraPermission();
            return;
        }
        if (view.getId() == 2131821457) {
            resetUnitAssignments();
            return;
        }
        // On extended-grade networks a switch button opens a page of its own: the Xpress page for
        // Xpress switches, the switch page otherwise. Other grades get the assignment popup below.
        if (view.getTag() instanceof ButtonConfig2) {
            if (unit.context.grade == FirmwareGrade.FirmwareGradeExtended) {
                if (isXpressSwitch()) {
                    ((SceneActionPage) UI.openPage((Casa) requireActivity(), "XpressPage", SceneActionPage.class, true, true, parentScreen, null, null))
                            .showScene(unit, (ButtonConfig2) view.getTag());
                } else {
                    ((UserListItemPage) UI.openPage((Casa) requireActivity(), "SwitchPage", UserListItemPage.class, true, true, parentScreen, null, null))
                            .addUserItem(unit, (ButtonConfig2) view.getTag());
                }
                return;
            }
            ButtonConfig2 button = (ButtonConfig2) view.getTag();
            int index = button.index;
            ButtonConfig config = unit.switchConfig.findButton(index, false);
            UiUtils.hideKeyboard(getView(), (Casa) requireActivity(), parentScreen);
            AnchoredPopupFragment menu = AnchoredPopupFragment.create((Casa) requireActivity(), null);
            addButtonActionItem(menu, 2131820649, config, ButtonAction.ButtonActionControlScene);
            addButtonActionItem(menu, 2131820646, config, ButtonAction.ButtonActionControlGroup);
            addButtonActionItem(menu, 2131820647, config, ButtonAction.ButtonActionControlUnit);
            if (unit.context.supportsElementControl()) {
                addButtonActionItem(menu, 2131820648, config, ButtonAction.ButtonActionControlUnitElementFirmware);
            }
            ButtonAction allUnits = ButtonAction.ButtonActionControlAllUnits;
            addButtonActionItem(menu, 2131820645, config, allUnits);
            if (unit.context.isManualControlEnabled()) {
                addButtonActionItem(menu, 2131822002, config, ButtonAction.ButtonActionControlResumeAutomation);
                addButtonActionItem(menu, 2131822004, config, ButtonAction.ButtonActionControlResumeAutomationGroup);
            }
            // The clear entry is offered only when the button has a target, or is set to control
            // all units.
            if (config != null && (config.actionTarget != null || (ButtonAction) config.action.value == allUnits)) {
                menu.addOption((Casa) requireActivity(), 2131820642, this);
            }
            // Remembered so the next click, which is the popup choice, knows which button it
            // applies to.
            selectedButton = button;
            view.setSelected(true);
            DeviceLog.debug("view=" + view + " selected");
            menu.showAnchored((Casa) requireActivity(), "ConfigureSwitch", view, new PageListener(this, 0));
            return;
        }
        // This handles the popup choice for the remembered button. The highlight is removed first,
        // whatever was chosen.
        ButtonConfig2 selected = selectedButton;
        if (selected != null) {
            selectedButton = null;
            View root = getView();
            View selectedView;
            if (root != null) {
                selectedView = root.findViewWithTag(selected);
            } else {
                selectedView = null;
            }
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            if (view.getId() == 2131820642) {
                unassignButton(selected);
                return;
            }
            // The button's current target preselects the matching entry in the selector, provided
            // it is a Displayable.
            ArrayList currentTargets = new ArrayList<>();
            SwitchConfig config = unit.switchConfig;
            ButtonConfig buttonConfig = config.findButton(selected.index, false);
            if (buttonConfig != null) {
                Object target = buttonConfig.actionTarget;
                if (target instanceof Displayable) {
                    currentTargets.add((Displayable) target);
                }
            }
            // The all-units and resume-automation choices need no selector. They are applied and
            // the row is redrawn at once.
            if (view.getId() == 2131820645) {
                config.findButton(selected.index, true).setTarget(unit.context, ButtonAction.ButtonActionControlAllUnits);
                refreshButton(selected);
                return;
            }
            if (view.getId() == 2131822002) {
                config.findButton(selected.index, true).setTarget(null, ButtonAction.ButtonActionControlResumeAutomation);
                refreshButton(selected);
                return;
            }
            if (view.getId() == 2131820647) {
                selectUnitForButton(selected);
                return;
            }
            ArrayList candidates = new ArrayList<>();
            ButtonAction action;
            // A scene is offered when it has no members, or when at least one member's unit has no
            // linked sensor. The break stops adding the same scene twice.
            if (view.getId() == 2131820649) {
                action = ButtonAction.ButtonActionControlScene;
                for (Scene scene : (ArrayList<Scene>) unit.context.isDemoOrExtended(true)) {
                    if (!scene.getSceneList().isEmpty()) {
                        for (SceneMember member : (ArrayList<SceneMember>) scene.getSceneList()) {
                            if (member.unit.linkedSensor <= 0) {
                                candidates.add(scene);
                                break;
                            }
                        }
                        continue;
                    }
                    candidates.add(scene);
                }
                // When the button was set to a different kind of action, the old target is not
                // preselected.
                if (buttonConfig != null && (ButtonAction) buttonConfig.action.value != action) {
                    currentTargets.clear();
                }
            } else if (view.getId() == 2131820647) {
                action = ButtonAction.ButtonActionControlUnit;
                for (Unit candidate : (ArrayList<Unit>) unit.context.getUnits()) {
                    if (candidate.linkedSensor <= 0 && candidate.mode.isDaliDevice()) {
                        candidates.add(candidate);
                    }
                }
                if (buttonConfig != null && (ButtonAction) buttonConfig.action.value != action) {
                    currentTargets.clear();
                }
            } else if (view.getId() != 2131820646 && view.getId() != 2131822004) {
                // For element control the current element is rebuilt only when the button already
                // uses that action and targets a Unit. collectElements then fills the candidates.
                if (view.getId() == 2131820648) {
                    action = ButtonAction.ButtonActionControlUnitElementFirmware;
                    currentTargets.clear();
                    Unit elementUnit;
                    FixtureControl elementControl;
                    if (buttonConfig != null) {
                        ButtonSlot slot = buttonConfig.action;
                        ButtonAction slotAction = (ButtonAction) slot.value;
                        if (slotAction != null && slotAction == action) {
                            Object target = buttonConfig.actionTarget;
                            if (target instanceof Unit) {
                                elementUnit = (Unit) target;
                                int elementIndex = slot.getIndex();
                                elementControl = elementUnit.getMode().findControlByIndex(elementIndex);
                            } else {
                                elementControl = null;
                                elementUnit = null;
                            }
                        } else {
                            elementControl = null;
                            elementUnit = null;
                        }
                    } else {
                        elementControl = null;
                        elementUnit = null;
                    }
                    UnitElement element;
                    if (elementUnit != null && elementControl != null) {
                        element = new UnitElement(elementUnit, elementControl);
                    } else {
                        element = null;
                    }
                    UnitElement.collectElements(unit.getNetwork(), element, candidates);
                    if (element != null) {
                        currentTargets.add(element);
                    }
                } else {
                    action = ButtonAction.ButtonActionNone;
                }
            } else {
                if (view.getId() == 2131820646) {
                    action = ButtonAction.ButtonActionControlGroup;
                } else {
                    action = ButtonAction.ButtonActionControlResumeAutomationGroup;
                }
                UiUtils.addGroups(candidates, unit);
                if (buttonConfig != null && (ButtonAction) buttonConfig.action.value != action) {
                    currentTargets.clear();
                }
            }
            // The selector opens only when there is something to pick. ActionCallback stores the
            // choice with the action chosen above.
            if (!candidates.isEmpty()) {
                ((ItemSelectPage) UI.openPage((Casa) requireActivity(), "SceneSelectPage", ItemSelectPage.class, true, true, getParentScreen(), null, null))
                        .setItems(candidates, currentTargets, 1, new ActionCallback(this, config, selected, action, 1));
            }
        }
        // A mode popup choice either opens the mode's controls or, for the clear option, unlinks
        // the mode and continues.
        if (selectedModeView != null) {
            if (view.getId() == 2131820661) {
                showModeControls(selectedModeView);
                return;
            }
            if (view.getId() == 2131820642) {
                unlinkMode(selectedModeView);
            }
        }
        // The clear option is redirected to the long-pressed parameter row, so the parameter
        // branch below handles it.
        if (view.getId() == 2131820642 && longClickedView != null && longClickedView.getTag() instanceof Parameter) {
            view = longClickedView;
        }
        if (view.getTag() instanceof Parameter) {
            Parameter parameter = (Parameter) view.getTag();
            View longClicked = longClickedView;
            // Clearing a parameter sets it to the empty string. A normal tap opens the parameter's
            // editor instead.
            if (longClicked != null && longClicked == view) {
                longClickedView = null;
                unit.setParameter("", parameter);
                return;
            }
            parameter.onEdit((Casa) requireActivity(), this, unit, new GatewayActionListener(this, parameter));
            return;
        }
        DaliGateway gateway = unit.getDaliGateway();
        if (gateway != null) {
            int clickedId = view.getId();
            ControlPriority manual = ControlPriority.ControlPriorityManual;
            // The clear choice resets whichever gateway row was long-pressed: priority back to
            // manual, or the scene scope to none.
            if (clickedId == 2131820642) {
                View longClicked = longClickedView;
                if (longClicked != null) {
                    int longClickedId = longClicked.getId();
                    longClickedView = null;
                    if (longClickedId == 2131296766) {
                        gateway.setControlPriority(manual);
                        updateControlPriority();
                    } else if (longClickedId == 2131296769) {
                        gateway.setControlScope(null);
                        updateGatewayScene();
                    }
                }
                return;
            }
            // Each gateway option row flips its flag, passes it with its bit number and key to
            // applyOption, and marks the gateway dirty. On type 4 pages onStop turns that into a
            // unit change.
            if (view.getId() == 2131296787) {
                ToggleButton toggle = (ToggleButton) view.findViewById(2131296789);
                boolean enabled = gateway.bit3Enabled;
                boolean toggled = !enabled;
                if (enabled != toggled) {
                    gateway.bit3Enabled = toggled;
                    AddressFormat.applyOption(gateway, 3, toggled, toggled, "export-sensors");
                    gateway.setDirty(true);
                }
                toggle.setChecked(gateway.bit3Enabled);
                return;
            }
            if (view.getId() == 2131296790) {
                ToggleButton toggle = (ToggleButton) view.findViewById(2131296792);
                boolean enabled = gateway.bit4Enabled;
                boolean toggled = !enabled;
                if (enabled != toggled) {
                    gateway.bit4Enabled = toggled;
                    AddressFormat.applyOption(gateway, 4, toggled, toggled, "export-switches");
                    gateway.setDirty(true);
                }
                toggle.setChecked(gateway.bit4Enabled);
                return;
            }
            if (view.getId() == 2131296784) {
                ToggleButton toggle = (ToggleButton) view.findViewById(2131296786);
                boolean enabled = gateway.bit6Enabled;
                boolean toggled = !enabled;
                if (enabled != toggled) {
                    gateway.bit6Enabled = toggled;
                    AddressFormat.applyOption(gateway, 6, toggled, toggled, "export-dimmers");
                    gateway.setDirty(true);
                }
                toggle.setChecked(gateway.bit6Enabled);
                return;
            }
            if (view.getId() == 2131296778) {
                ToggleButton toggle = (ToggleButton) view.findViewById(2131296780);
                boolean enabled = gateway.bit7Enabled;
                boolean toggled = !enabled;
                if (enabled != toggled) {
                    gateway.bit7Enabled = toggled;
                    AddressFormat.applyOption(gateway, 7, toggled, toggled, "export-dt8-tc");
                    gateway.setDirty(true);
                }
                toggle.setChecked(gateway.bit7Enabled);
                return;
            }
            if (view.getId() == 2131296781) {
                ToggleButton toggle = (ToggleButton) view.findViewById(2131296783);
                boolean enabled = gateway.bit8Enabled;
                boolean toggled = !enabled;
                if (enabled != toggled) {
                    gateway.bit8Enabled = toggled;
                    AddressFormat.applyOption(gateway, 8, toggled, toggled, "export-dt8-color");
                    gateway.setDirty(true);
                }
                toggle.setChecked(gateway.bit8Enabled);
                return;
            }
            if (view.getId() == 2131296772) {
                ToggleButton toggle = (ToggleButton) view.findViewById(2131296774);
                boolean enabled = gateway.bit10Enabled;
                boolean toggled = !enabled;
                if (enabled != toggled) {
                    gateway.bit10Enabled = toggled;
                    AddressFormat.applyOption(gateway, 10, toggled, toggled, "d4i-enabled");
                    gateway.setDirty(true);
                }
                toggle.setChecked(gateway.bit10Enabled);
                return;
            }
            if (view.getId() == 2131296775) {
                ToggleButton toggle = (ToggleButton) view.findViewById(2131296777);
                // Turning DT1 on needs confirmation, so the toggle is forced off until the
                // dialog's listener acts. Turning it off happens at once.
                if (!gateway.dt1Enabled) {
                    toggle.setChecked(false);
                    UiUtils.showAlert((Casa) requireActivity(), "Confirm DALI Emergency mode", 2131821680, 2131821130,
                            2131820644, new DialogClickListener(gateway, 23, toggle), 2131820638, null);
                } else {
                    gateway.setDt1Enabled(false);
                    toggle.setChecked(false);
                }
                return;
            }
            if (view.getId() == 2131296769) {
                ItemSelectPage page = (ItemSelectPage) UI.openPage((Casa) requireActivity(), "ControlSetSceneSelectPage", ItemSelectPage.class, true, true, getParentScreen(), null,
                        null);
                ArrayList selectedScenes = new ArrayList<>();
                selectedScenes.add(gateway.currentScope());
                List sceneSets = unit.getNetwork().getRegularScenes();
                ItemSelectionListener callback = new ItemSelectionListener(this, gateway);
                page.setItems((ArrayList) sceneSets, selectedScenes, 1, callback);
                return;
            }
            // A missing or undefined priority preselects the manual option in the list.
            if (view.getId() == 2131296766) {
                Parameter priorityParameter = Parameter.fromJson(gateway.controlPriorityParameter((Casa) requireActivity()), unit.getMode());
                ControlPriority priority = gateway.controlPriority;
                ParameterOption option = priorityParameter.findOption((priority != null && priority != ControlPriority.ControlPriorityUndefined ? priority : manual).priorityValue);
                ((RadioOptionPage) UI.openPage((Casa) requireActivity(), "ControlPrioritySelectPage", RadioOptionPage.class, true, true, getParentScreen(), null, null))
                        .initOptions(priorityParameter, option, new ItemSelectionListener(this, gateway));
            }
        }
    }

    /**
     * Saves the edited name to the unit and the toolbar title. Returning false leaves the editor
     * action unconsumed, so the default handling still runs.
     */
    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        TextInputEditText input = this.nameInput;
        if (view == input && nameEdited && input != null) {
            Unit current = unit;
            if (current != null) {
                current.setName(UiUtils.text(input));
                PageActionBar actionBar = obtainToolbarController();
                if (actionBar != null) {
                    actionBar.setTitle(unit.name());
                }
            }
        }
        return false;
    }

    /**
     * Mode long presses are always consumed, but the menu appears only for the manager role. It
     * offers controls when the unit is online and unlink when the mode is linked. Scene and
     * priority rows, and parameters holding a scene, scene set, group, unit or unit set, get a
     * single clear option.
     */
    @Override
    public final boolean onLongClick(View view) {
        if (view.getTag() instanceof UnitTitle) {
            TextView modeView = (TextView) view;
            Network2 network = unit.context;
            network.getClass();
            if (network.hasRole(KeyRole.RoleManager)) {
                selectedModeView = modeView;
                longClickedView = null;
                AnchoredPopupFragment menu = AnchoredPopupFragment.create((Casa) requireActivity(), null);
                if (unit.online) {
                    menu.addOption((Casa) requireActivity(), 2131820661, this);
                }
                if (((UnitTitle) selectedModeView.getTag()).linkedTo > 0) {
                    menu.addOption((Casa) requireActivity(), 2131820642, this);
                }
                menu.showAnchored((Casa) requireActivity(), "UnitMode", modeView, new PageListener(this, 0));
            }
            return true;
        }
        int id = view.getId();
        boolean clearable = id == 2131296769 || id == 2131296766;
        if (!clearable && view.getTag() instanceof Parameter) {
            Parameter parameter = (Parameter) view.getTag();
            if (parameter != null) {
                ParameterValueType valueType = parameter.valueType;
                clearable = valueType == ParameterValueType.ParameterValueTypeSceneSet
                        || valueType == ParameterValueType.ParameterValueTypeScene
                        || valueType == ParameterValueType.ParameterValueTypeGroup
                        || valueType == ParameterValueType.ParameterValueTypeUnit
                        || valueType == ParameterValueType.ParameterValueTypeUnitSet;
            }
        }
        if (clearable) {
            AnchoredPopupFragment menu = AnchoredPopupFragment.create((Casa) requireActivity(), null);
            // The mode selection is cleared, so the clear choice in onClick is not also read as a
            // mode unlink.
            selectedModeView = null;
            longClickedView = view;
            menu.addOption((Casa) requireActivity(), 2131820642, this);
            menu.showAnchored((Casa) requireActivity(), "UnitMode", view, new ActionFilter(24));
            return true;
        }
        return false;
    }

    /**
     * Builds the help dialog from ordinalOf(pageType). Section 1 shows a fixed list and returns;
     * section 0 adds the modes row and then the shared rows; sections 2 and 3 show only the shared
     * rows; any other section shows an empty dialog.
     */
    @Override
    public final void refresh2() {
        GridHelpDialog help = GridHelpDialog.create((Casa) requireActivity(), parentScreen);
        int section = ControlTypes.ordinalOf(pageType);
        if (section != 0) {
            if (section == 1) {
                LightingColorFilter filter = UiUtils.helpFilter;
                help.addIconRow(2131231111, 2131821401, filter);
                if (unit.mode.batteryControl != null) {
                    help.addIconRow(2131231004, 2131821400, filter);
                }
                help.addIconRow(2131231047, 2131821228, filter);
                if (unit.mode.isSceneFixture()) {
                    help.addIconRow(2131231130, 2131821404, filter);
                }
                if (unit.isNetworked() && ((Casa) requireActivity()).domain.beaconEnabled) {
                    help.addIconRow(2131231101, 2131821227, filter);
                }
                help.show(((Casa) requireActivity()).getSupportFragmentManager(), "LampPageHelp");
                return;
            }
            if (section != 2 && section != 3) {
                help.show(((Casa) requireActivity()).getSupportFragmentManager(), "LampPageHelp");
                return;
            }
        } else if (unit.mode.hasModes) {
            help.addIconRow(2131231048, 2131821230, UiUtils.helpFilter);
        }
        if (unit.mode.hasSmartSwitch) {
            help.addIconRow(2131231130, 2131821233, UiUtils.helpFilter);
        }
        if (unit.mode.hasPushButton) {
            help.addIconRow(2131231130, 2131821232, UiUtils.helpFilter);
        }
        if (unit.mode.hasPresenceSensor) {
            help.addIconRow(2131231076, 2131821231, UiUtils.helpFilter);
        }
        if (pageType == 1 && unit.mode.hasStartupState) {
            help.addIconRow(2131231021, 2131821234, UiUtils.helpFilter);
        }
        if (unit.isNetworked() && ((Casa) requireActivity()).domain.beaconEnabled) {
            help.addIconRow(2131231101, 2131821227, UiUtils.helpFilter);
        }
        if (unit.device != null && unit.device.supportsRemote()) {
            help.addIconRow(2131231022, 2131821235, UiUtils.helpFilter);
        }
        help.show(((Casa) requireActivity()).getSupportFragmentManager(), "LampPageHelp");
    }

    @Override
    public final void attach(PageCallback source) {
        throw null;
    }

    /**
     * The entry label is the option string, with a check mark appended when the button's current
     * action equals this entry's action.
     */
    public final void addButtonActionItem(AnchoredPopupFragment menu, int itemId, ButtonConfig config, ButtonAction action) {
        menu.addOptionRow((Casa) requireActivity(), itemId,
                new StringBuilder().append(UiUtils.string((Casa) requireActivity(), itemId))
                .append(config != null && (ButtonAction) config.action.value == action ? " \u2713" : "").toString(), this);
    }

    /**
     * For this page's unit, refreshes rows, nodes, the name field and the title. Fixtures with
     * appearances also refresh the icon, the type text and the switch picture.
     */
    @Override
    public final void onUnitChanged(Unit changed) {
        if (unit == changed) {
            updateAllRows();
            refreshVirtualNodes();
            TextView input = this.nameInput;
            if (input != null) {
                input.setText(changed.name());
            }
            Casa casa = (Casa) requireActivity();
            PageActionBar actionBar = obtainToolbarController();
            if (actionBar != null) {
                actionBar.setTitle(changed.name());
            }
            if (changed.mode.hasAppearances()) {
                refreshIcon();
                Fixture appearance = unit.template;
                if (appearance != null) {
                    fixtureTypeText.setText(appearance.model);
                } else {
                    fixtureTypeText.setText(changed.mode.model);
                }
                updateSwitchImage(changed, changed.mode);
            }
        }
    }

    public final void setUnit(Unit newUnit, int type, InputType input) {
        unit = newUnit;
        ArrayList modes = newUnit.modes;
        modeList = modes;
        // For example, a unit with six modes shows only its first four.
        if (modes.size() > 4) {
            modeList = modeList.subList(0, 4);
        }
        // This starts a fresh controller list for the new unit. onPrepareStart fills it, and
        // setActive, isActive and onDestroy walk it.
        childControllers = new ArrayList<>();
        pageType = type;
        // The input is held until onPrepareStart has built the views it targets. It is handled and
        // cleared at the end of onPrepareStart.
        pendingAction = input;
    }

    /**
     * Redraws one button row in place without a full rebuild. It does nothing when the view or row
     * is gone.
     */
    public final void refreshButton(ButtonConfig2 button) {
        View view = getView();
        if (view != null) {
            View buttonRow = (LinearLayout) view.findViewWithTag(button);
            if (buttonRow != null) {
                updateButtonView(button, (TextView) buttonRow.findViewById(2131297409), (TextView) buttonRow.findViewById(2131297407));
            }
        }
    }

    /**
     * Extended-grade networks label the row from the switch action, creating it if needed. Other
     * grades label it from the kind of target. An unrecognised or missing assignment shows a
     * default text at half opacity.
     */
    public final void updateButtonView(ButtonConfig2 button, TextView actionText, TextView detailText) {
        int index = button.index;
        SwitchConfig config = unit.switchConfig;
        FirmwareGrade grade = unit.context.grade;
        FirmwareGrade extended = FirmwareGrade.FirmwareGradeExtended;
        int gone = 8;
        int labelId = 0;
        if (grade == extended) {
            ControlAction action = config.findSwitch(index, true);
            actionText.setAlpha(1.0F);
            actionText.setText(action.getType().titleForList(4));
            String summary = action.getDescription((Casa) requireActivity());
            detailText.setText(summary);
            detailText.setVisibility(UiUtils.hasText(summary) ? 0 : gone);
            return;
        }
        ButtonConfig buttonConfig = config.findButton(index, false);
        Displayable target = null;
        if (buttonConfig != null) {
            Object assigned = buttonConfig.actionTarget;
            if (assigned instanceof Displayable) {
                target = (Displayable) assigned;
            }
        }
        if (target != null) {
            detailText.setText(buttonConfig.toString());
            detailText.setVisibility(0);
        } else {
            detailText.setText("");
            detailText.setVisibility(8);
        }
        actionText.setAlpha(1.0F);
        if (target instanceof Scene) {
            labelId = 2131820649;
        } else if (target instanceof Unit) {
            ButtonAction action = (ButtonAction) buttonConfig.action.value;
            if (action == ButtonAction.ButtonActionControlUnit) {
                labelId = 2131820647;
            } else if (action == ButtonAction.ButtonActionControlUnitElementFirmware) {
                labelId = 2131820648;
            }
        } else if (target instanceof Cell) {
            // Group targets read as resume-automation-group when that is the stored action, and as
            // control-group otherwise.
            labelId = (ButtonAction) buttonConfig.action.value == ButtonAction.ButtonActionControlResumeAutomationGroup ? 2131822004 : 2131820646;
        } else if (target == null && buttonConfig != null && (ButtonAction) buttonConfig.action.value == ButtonAction.ButtonActionControlAllUnits) {
            labelId = 2131820645;
        } else if (target == null && buttonConfig != null && (ButtonAction) buttonConfig.action.value == ButtonAction.ButtonActionControlResumeAutomation) {
            labelId = 2131822002;
        }
        if (labelId == 0) {
            actionText.setText(2131820711);
            actionText.setAlpha(0.5F);
        } else {
            actionText.setText(labelId);
        }
    }

    /**
     * Child 1 of the beacon row shows one text for an enabled beacon and another for a missing or
     * disabled one. It does nothing until slot 3 has been looked up.
     */
    public final void updateBeaconLabel() {
        if (unit != null) {
            ViewGroup row = (LinearLayout) rowViews[3];
            if (row != null) {
                TextView label = (TextView) row.getChildAt(1);
                if (label != null) {
                    Beacon beacon = unit.beacon;
                    label.setText(beacon != null && beacon.enabled ? 2131820663 : 2131820656);
                }
            }
        }
    }

    /**
     * The default behaviour is shown dimmed at 0.3 and resolved through the network settings'
     * extra object when one exists. A timeout of 0 is dimmed the same way.
     */
    public final void updateManualControl() {
        View view = getView();
        if (view == null) {
            return;
        }
        ManualControlBehaviour behaviour = unit.behaviour;
        TextView behaviourText = (TextView) view.findViewById(2131296897);
        ManualControlBehaviour defaultBehaviour = ManualControlBehaviour.ManualControlBehaviourDefault;
        float fullAlpha = 1.0F;
        if (behaviour == defaultBehaviour) {
            behaviourText.setAlpha(0.3F);
            ManualControl defaults = (ManualControl) unit.context.getSettings().extra;
            if (defaults != null) {
                behaviour = defaults.behaviour;
            }
        } else {
            behaviourText.setAlpha(1.0F);
        }
        TextView timeoutText = (TextView) view.findViewById(2131297003);
        // behaviourLabelIds is indexed by behaviour ordinal, so it needs one entry per behaviour.
        behaviourText.setText(ControlBehaviourPage.behaviourLabelIds[behaviour.ordinal()]);
        int timeout = unit.timeout;
        timeoutText.setAlpha(timeout == 0 ? 0.3F : fullAlpha);
        timeoutText.setText(UiUtils.formatDuration(UiUtils.string((Casa) requireActivity(), 2131821811), timeout));
    }

    /**
     * When this page's unit is removed, the page pops itself off the back stack.
     */
    @Override
    public final void onUnitRemoved(Unit removed) {
        if (removed == unit) {
            HostActivity host = (Casa) requireActivity();
            byte[] bytes = UiUtils.sharedBytes;
            host.getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * A missing or undefined priority is shown as manual. The label is looked up by name; for
     * example, a priorityValue of 2 uses control_priority_2, with an empty fallback.
     */
    public final void updateControlPriority() {
        Unit current = unit;
        ControlPriority priority = null;
        DaliGateway gateway;
        if (current != null) {
            gateway = current.getDaliGateway();
        } else {
            gateway = null;
        }
        View view = getView();
        if (view == null) {
            return;
        }
        TextView priorityText = (TextView) view.findViewById(2131296767);
        Casa casa = (Casa) requireActivity();
        if (gateway != null) {
            ControlPriority configured = gateway.controlPriority;
            priority = configured == null || configured == ControlPriority.ControlPriorityUndefined ? ControlPriority.ControlPriorityManual : configured;
        }
        priorityText.setText(UiUtils.stringByName(casa, "control_priority_" + priority.priorityValue, ""));
    }

    /**
     * Shows the gateway's scope scene name, or a default string when there is no gateway or no
     * scope.
     */
    public final void updateGatewayScene() {
        Unit current = unit;
        DaliGateway gateway;
        if (current != null) {
            gateway = current.getDaliGateway();
        } else {
            gateway = null;
        }
        View view = getView();
        if (view == null) {
            return;
        }
        TextView sceneText = (TextView) view.findViewById(2131296770);
        String sceneName;
        if (gateway != null) {
            Casa casa = (Casa) requireActivity();
            Scene scene = gateway.currentScope();
            sceneName = scene != null ? scene.name() : UiUtils.string(casa, 2131821507);
        } else {
            sceneName = UiUtils.string((Casa) requireActivity(), 2131821507);
        }
        sceneText.setText(sceneName);
    }

    /**
     * Requests the node list only when the network's Bluetooth controller is a command queue. The
     * opcode packs the device id above an index of 1; for example, deviceId 5 gives (5 << 8) | 1 =
     * 1281. The request expects a response, runs exclusively and times out after 15 s.
     */
    public final void queryVirtualNodes() {
        Unit current = unit;
        BaseGateway gateway = current.context.controller.bluetoothController;
        if (gateway instanceof UnitCommandQueue) {
            UnitCommandQueue queue = (UnitCommandQueue) gateway;
            int deviceId = current.deviceId;
            PageListener listener = new PageListener(this, 5);
            queue.getClass();
            Command command = UnitCommandQueue.createCommand(FunctionCode.FunctionSystemService, current);
            command.setTimeout(15000L);
            command.opcode = (deviceId << 8) | 1;
            command.expectsResponse = true;
            command.exclusive = true;
            StatusField[] serviceCodes = StatusField.VALUES;
            command.payload = new byte[]{9, 1, (byte) 1, (byte) 2, (byte) 3};
            command.callback = new ActionDispatcher(22, listener);
            queue.enqueue(command, true);
        }
    }

    /**
     * Rebuilds the node list from the controller in sorted order. A node whose unit cannot be
     * found gets an empty name and no unit icon. The type name is left out of the detail line when
     * the unit name already contains it. With no nodes, a single info view is added instead.
     */
    public final void refreshVirtualNodes() {
        // virtualNodeContainer is assigned in onPrepareStart before the first call from there.
        // onUnitStateChanged and onUnitChanged also call this method.
        virtualNodeContainer.removeAllViews();
        NodeController controller = this.virtualNodeGroup;
        List nodes;
        if (controller != null) {
            nodes = controller.getSortedNodes();
        } else {
            nodes = Collections.emptyList();
        }
        if (!nodes.isEmpty()) {
            for (NodeState node : (List<NodeState>) nodes) {
                Unit nodeUnit = unit.context.findUnit(node.unitId);
                Casa casa;
                VirtualNodeView nodeView = new VirtualNodeView(casa = (Casa) requireActivity());
                nodeView.initViews(casa);
                String name;
                if (nodeUnit != null) {
                    name = nodeUnit.name();
                } else {
                    name = "";
                }
                String title;
                if (TextUtils.equals("Lumenco", "Development") && (name == null || !name.startsWith("Unit "))) {
                    Locale locale = Locale.US;
                    title = "Unit " + node.unitId + " '" + name + "'";
                } else {
                    title = name;
                }
                nodeView.setTitleText(title);
                Locale locale = Locale.US;
                String idText = ErrorLog.concat("[", node.addressLabel(), "]");
                String typeName = NodeState.typeLabel(node.type);
                if (name != null && name.contains(typeName)) {
                    nodeView.setDetailText(idText);
                } else {
                    nodeView.setDetailText(idText + "  " + typeName);
                }
                if (nodeUnit != null) {
                    nodeView.setIcon(nodeUnit.getIcon());
                }
                Drawable drawable;
                if (nodeUnit != null && nodeUnit.online) {
                    HostActivity host = (Casa) requireActivity();
                    byte[] bytes = UiUtils.sharedBytes;
                    drawable = UiUtils.drawableFromResources(host.getResources(), 2131231108);
                } else {
                    HostActivity host = (Casa) requireActivity();
                    byte[] bytes = UiUtils.sharedBytes;
                    drawable = UiUtils.drawableFromResources(host.getResources(), 2131231106);
                }
                nodeView.setIconImage(drawable, ((Casa) requireActivity()).getResources().getColor(2131100555, null), true);
                nodeView.setOnClickListener(new ItemClickListener(this, 13, nodeUnit));
                virtualNodeContainer.addView(nodeView);
            }
        } else {
            Casa casa;
            InfoView infoView = new InfoView(casa = (Casa) requireActivity());
            infoView.inflateViews(casa);
            infoView.setInfoText(UiUtils.string((Casa) requireActivity(), 2131820952));
            virtualNodeContainer.addView(infoView);
        }
    }
}
