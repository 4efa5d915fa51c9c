/*
 * A page for assigning a nearby Bluetooth device to a network. It lists candidate devices, lets
 * the user pick one and name it, choose a profile, an appearance and a unit, and then either
 * flashes a firmware template or pushes the network configuration. loadDevices rebuilds the
 * candidate list and picks a selection through selectDevice, which restores the per-device choices
 * that pushEntry saved in entries. connectToDevice works in stages: it opens a progress dialog and
 * starts a poll timer, and later calls (run re-enters it) either start a FirmwareUpdater or call
 * BluetoothConnector.updateNetworkConfig. onProgress writes updater stages into that dialog, and
 * onStop sets stopped, which later callbacks check before acting.
 */
package veldenia.ambi.pages;


import app.log.DeviceLog;
import model.Network2;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.log.DialogClickListener;
import app.log.SoftInputDialogFragment;
import app.device.Device;
import app.ui.dialog.ShapedDialogBuilder;
import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.FirmwareUpdater;
import app.bluetooth.gatt.ProgressListener;
import app.pairing.ItemMapper;
import app.model.Cell;
import app.model.Fixture;
import app.model.KeyRole;
import app.model.NetworkMode;
import app.model.ThrottledUpdater;
import app.model.Unit;
import sorting.CommandComparator;
import types.ControlTypes;
import errors.ErrorLog;
import app.tasks.DispatchTask;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

/**
 * Besides the ProgressListener and Runnable interfaces declared here, the page passes itself as a
 * click listener, an editor-action listener and a network listener.
 */
public class NearestDevicePage extends BaseScreenFragment implements
        ProgressListener, Runnable {
    /**
     * Unit chosen in the unit list, or null for none; updateUnitList finds the matching row by
     * reference equality with each row's tag.
     */
    public Cell selectedUnit;
    /**
     * Progress dialog of the connect flow; onProgress and applyChanges return early while it is
     * null, and connectToDevice treats null here and in errorDialog as "not started yet".
     */
    public SoftInputDialogFragment progressDialog;
    /**
     * Mismatch dialog shown when isPairingRequired holds; it is dismissed again once the connect
     * flow reaches the configuration stage.
     */
    public SoftInputDialogFragment errorDialog;
    /**
     * Poll timer and its task are always created and cleared together, in connectToDevice,
     * onProgress and cancelTimers.
     */
    public Timer pollTimer;
    public DispatchTask pollTask;
    /**
     * Running firmware updater; it is cancelled and cleared on progress stage 7 and in onStop.
     */
    public FirmwareUpdater connectTask;
    /**
     * Set in onStop and cleared in onPrepareStart and by one click branch; connectToDevice and
     * onProgress do nothing while it is set.
     */
    public boolean stopped;
    /**
     * Cached root view; createChildView reuses it only while it has no parent.
     */
    public View contentView2;
    /**
     * Cleared by cancelTimers and run; nothing shown here sets it.
     */
    public boolean pollActive;
    public DeviceAssignFragment backListener;
    public BluetoothConnector connector;
    public Network2 network;
    /**
     * Currently selected device, which may be null. Only selectDevice assigns it, so that blinking
     * and saved choices stay consistent.
     */
    public Device nearest;
    /**
     * Device that loadDevices reselects if it is still in the rebuilt list; otherwise the first
     * list entry is chosen.
     */
    public Device preferredDevice;
    public CellViewHolder summaryView;
    public TextInputEditText nameInput;
    /**
     * Last known name; getDeviceName refreshes it from nameInput when that field exists.
     */
    public String deviceName;
    /**
     * Checked against the device fixture's getProfiles ids. When it is non-null, connectToDevice
     * takes the firmware branch instead of the configuration branch.
     */
    public Fixture selectedAppearance;
    /**
     * Checked against the device fixture's getAppearances ids in selectDevice.
     */
    public Fixture selectedGroup;
    /**
     * Candidate devices. loadDevices rebuilds it while holding this list's own lock.
     */
    public final ArrayList devices = new ArrayList();
    /**
     * Devices excluded from devices by matching getAddress2, and appended again when the device
     * picker is opened.
     */
    public final ArrayList addedDevices = new ArrayList();
    /**
     * One SelectionTarget per device address, holding that device's saved name, fixtures and unit.
     */
    public final ArrayList entries = new ArrayList();
    /**
     * Groups of the network grid, sorted in setNetwork and shown as rows by updateUnitList.
     */
    public final ArrayList networkUnits = new ArrayList();

    /**
     * Returns true only when all of the following hold: the activity does not ignore CPU type, a
     * network is given, its mode ordinal is 4 or 5, and the device does not use long range. For
     * example, a device without long range on a mode-4 network gives true.
     */
    public static boolean isPairingRequired(Casa casa, Device device, Network2 network2) {
        if (casa.ignoresCpuType() || network2 == null) {
            return false;
        }
        int ordinal = network2.mode.ordinal();
        if (ordinal != 4 && ordinal != 5) {
            return false;
        }
        return !device.usesLongRange();
    }

    /**
     * Returns "" for null. It falls back to the device name when the fixture is missing or not
     * loaded, or when the device is a BtDeviceConnection, and otherwise uses the fixture model.
     */
    public static String deviceLabel(Device device) {
        if (device == null) {
            return "";
        }
        Fixture fixture = device.getFixture();
        if (fixture == null || !fixture.isLoaded()) {
            return device.name();
        }
        if (device instanceof BtDeviceConnection) {
            return device.name();
        }
        return fixture.model;
    }

    /**
     * Looks up a string resource by mode index and falls back to a hex tag when no resource
     * applies.
     */
    public static String unitTypeName(Casa casa, NetworkMode networkMode) {
        int i = -1;
        // Entries are string resource ids indexed by mode; the -1 slot has no string and takes the
        // fallback.
        int[] iArr = new int[]{2131821851, 2131821847, 2131821849, -1, 2131821853, 2131821855};
        // A positive code takes precedence over the ordinal. For example, code 0 with ordinal 3
        // gives index 3, while code 10 gives index 10.
        int i2 = networkMode.code <= 0 ? networkMode.ordinal() : networkMode.code;
        // Indexes 6 and above, such as 10, leave i at -1. Index 10 then formats as "X-0a", and
        // index 3 hits the table's -1 and gives "X-03".
        if (6 > i2) {
            i = iArr[i2];
        }
        return i > 0 ? UiUtils.getString(casa, i) : String.format(Locale.US, "X-%02x", Integer.valueOf(i2));
    }

    /**
     * Builds an alert listing the given devices by deviceLabel under the unit type name of the
     * mode.
     */
    public static SoftInputDialogFragment createMismatchDialog(Casa casa, List list, NetworkMode unitType) {
        String str = unitTypeName(casa, unitType);
        StringBuilder sb = new StringBuilder();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Device listed = (Device) it.next();
            // Separators go only between labels, so two devices give "A, B" with no trailing
            // comma.
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(deviceLabel(listed));
        }
        String message = UiUtils.getFormattedString(casa, 2131821857, str, sb.toString());
        return UiUtils.createAlertFragment(casa, "CpuTypeMismatch", UiUtils.getString(casa, 2131821858), message, -1, null, 2131820677, null);
    }

    /**
     * A new device matters here only when nothing is selected.
     */
    @Override
    public final void onDeviceAdded(Device device) {
        if (this.nearest == null) {
            reattach();
        }
    }

    @Override
    public final void onDeviceRemoved(Device device) {
        // selectDevice(null) always leaves nearest null afterwards, so reattach follows whenever
        // the selected device is removed.
        if (device == this.nearest) {
            selectDevice(null);
            if (this.nearest == null) {
                reattach();
            }
        }
    }

    /**
     * The counterpart of onStop. It clears stopped so that callbacks work again, re-registers with
     * the network, reloads if nothing is selected and rebuilds the views in full.
     */
    @Override
    public final void onPrepareStart() {
        this.stopped = false;
        ThrottledUpdater network2 = this.network;
        if (network2 != null) {
            network2.dispatchEvent(this);
        }
        if (this.nearest == null) {
            loadDevices();
        }
        updateViews(true);
    }

    /**
     * Maps a progress code to a dialog message through ControlTypes.typeOf. Codes of type 1 and 2
     * share one message, and types 3 and 4 append a rounded percentage.
     */
    @Override
    public final void onProgress(int i, float f) {
        if (this.stopped || this.progressDialog == null) {
            return;
        }
        // Stays null for stage 6 (showErrorMessage has already set the text) and for unmatched
        // types, so the dialog text is left unchanged.
        String sourceSha256 = null;
        int typeOf = ControlTypes.typeOf(i);
        if (typeOf != 0) {
            if (typeOf == 1 || typeOf == 2) {
                sourceSha256 = getString(2131822363);
            } else if (typeOf == 3) {
                FirmwareUpdater controller = this.connectTask;
                if (controller != null && controller.firmware != null) {
                    sourceSha256 = getResources().getString(2131822367, this.connectTask.firmware.describe((Casa) requireActivity()));
                    // The fraction is scaled to a percentage, so f = 0.426 gives " 43%".
                    sourceSha256 = sourceSha256 + " " + Math.round(f * 100.0f) + "%";
                }
            } else if (typeOf != 4) {
                if (typeOf == 5) {
                    sourceSha256 = getString(2131822369);
                } else if (typeOf == 6) {
                    showErrorMessage(2131822365);
                } else if (typeOf == 7) {
                    sourceSha256 = getString(2131822366);
                    // Clearing the appearance before restarting polling makes the next
                    // connectToDevice skip the firmware branch and go on to the configuration
                    // branch.
                    this.selectedAppearance = null;
                    FirmwareUpdater controller2 = this.connectTask;
                    if (controller2 != null) {
                        controller2.cancel();
                        this.connectTask = null;
                    }
                    // Polling is restarted only if no timer exists, so there is never more than
                    // one timer. The first run is after 1000 ms, then every 500 ms.
                    if (this.pollTimer == null) {
                        Timer timer = new Timer();
                        this.pollTimer = timer;
                        DispatchTask task = new DispatchTask(12, this);
                        this.pollTask = task;
                        timer.schedule(task, 1000L, 500L);
                    }
                }
            } else {
                // Same rounding as stage 3: f = 0.5 gives 50.
                sourceSha256 = UiUtils.getFormattedString((Casa) requireActivity(), 2131822368, Math.round(f * 100.0f));
            }
        } else {
            sourceSha256 = getString(2131822364);
        }
        if (sourceSha256 != null) {
            this.progressDialog.setMessage(sourceSha256);
        }
    }

    /**
     * Grabs the activity's connector before loading devices, because connectToDevice requires it.
     */
    @Override
    public final View createChildView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        DeviceLog.debug(this + " childCreateView nearest-" + this.nearest + " m_view=" + this.contentView2);
        this.connector = ((Casa) requireActivity()).bluetoothConnector;
        if (this.nearest == null) {
            loadDevices();
        }
        View view = this.contentView2;
        // A cached view that is still attached elsewhere cannot be added again, so a fresh one is
        // inflated instead.
        if (view != null && view.getParent() == null) {
            return this.contentView2;
        }
        // With no candidates, a scrollable layout with the logo is shown and one of its children
        // is hidden; otherwise the device layout is inflated.
        if (this.devices.isEmpty()) {
            ScrollView scrollView = new ScrollView((Casa) requireActivity());
            View inflate = layoutInflater.inflate(2131493131, viewGroup, false);
            UiUtils.applyLogo((Casa) requireActivity(), (ImageView) inflate.findViewById(2131297781));
            inflate.findViewById(2131297779).setVisibility(8);
            scrollView.addView(inflate);
            scrollView.setFillViewport(true);
            this.contentView2 = scrollView;
        } else {
            this.contentView2 = layoutInflater.inflate(2131493064, viewGroup, false);
        }
        View view2 = this.contentView2;
        // The background colour is applied to both layout variants.
        view2.setBackgroundColor(((Casa) requireActivity()).getResources().getColor(2131099826, null));
        return this.contentView2;
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar obtainToolbarController = obtainToolbarController();
        if (obtainToolbarController != null) {
            // The title is formatted with the current candidate count, so it needs refreshing
            // after each loadDevices.
            obtainToolbarController.setTitle(UiUtils.getFormattedString((Casa) requireActivity(), 2131821968, this.devices.size()));
        }
    }

    /**
     * Inflates the dialog body and shows it as the "pairingActivity" fragment. The message names
     * the device and the network, so deviceName and network must be set first.
     */
    public final SoftInputDialogFragment createPairingDialog() {
        View inflate = ((Casa) requireActivity()).getLayoutInflater().inflate(2131492936, (ViewGroup) null);
        DialogActionListener listener = new DialogActionListener(8, this);
        String message = UiUtils.getFormattedString((Casa) requireActivity(), 2131821964, this.deviceName, this.network.name);
        ShapedDialogBuilder builder = UiUtils.buildDialog((Casa) requireActivity(), -1, null, -1, message, -1, null, 2131820638, listener);
        builder.setView(inflate);
        return UiUtils.showFragment((Casa) requireActivity(), "pairingActivity", builder, false);
    }

    /**
     * Advances the connect flow by one step and can be called repeatedly through run. The first
     * call only opens the dialog and starts polling. Later calls either start the firmware
     * updater, or run the admin configuration path once timers are cancelled.
     */
    public final void connectToDevice() {
        if (this.stopped) {
            return;
        }
        // First stage: with neither dialog shown, it shows the pairing dialog and starts polling,
        // and does no device work yet.
        if (this.progressDialog == null && this.errorDialog == null) {
            this.progressDialog = createPairingDialog();
            if (this.pollTimer == null) {
                Timer timer = new Timer();
                this.pollTimer = timer;
                DispatchTask task = new DispatchTask(12, this);
                this.pollTask = task;
                timer.schedule(task, 1000L, 500L);
            }
            return;
        }
        // Firmware stage, taken while a profile is chosen: it waits until the device is reachable
        // with adequate signal.
        if (this.selectedAppearance != null) {
            Device device = this.nearest;
            // RSSI is in dBm, so -75 passes and -85 keeps waiting.
            if (device != null && device.getDevice() != null && this.nearest.getRssi() >= -80) {
                if (!this.stopped) {
                    cancelTimers();
                    Device target = this.nearest;
                    // Polling stops before the updater starts. The updater reports back through
                    // onProgress because its page field is set to this page.
                    FirmwareUpdater firmwareUpdater = new FirmwareUpdater(target, this.selectedAppearance, target.getFirmwareGrade(), false, false);
                    this.connectTask = firmwareUpdater;
                    firmwareUpdater.page = this;
                    firmwareUpdater.start();
                }
            } else {
                SoftInputDialogFragment dialog = this.progressDialog;
                if (dialog != null) {
                    // The trailing seconds-of-minute counter changes the text on each poll, for
                    // example 125 s gives 5, so the waiting dialog visibly updates.
                    dialog.setMessage(UiUtils.getString((Casa) requireActivity(), 2131822360) + "\n" + UiUtils.getString((Casa) requireActivity(), 2131822370) + "\n" + ((System.currentTimeMillis() / 1000) % 60));
                }
            }
            return;
        }
        Network2 network2 = this.network;
        // The configuration stage needs admin rights on a non-demo network and a connector;
        // otherwise the dialog shows an error message.
        if (network2 != null && network2.hasRole(KeyRole.RoleAdmin) && !this.network.isDemo() && this.connector != null) {
            SoftInputDialogFragment dialog = this.progressDialog;
            if (dialog != null) {
                dialog.setMessage(UiUtils.getFormattedString((Casa) requireActivity(), 2131821964, this.deviceName, this.network.name));
            }
            // On a mode mismatch the progress dialog is replaced by the mismatch dialog and
            // polling stops, so the flow ends here until it is started again.
            if (isPairingRequired((Casa) requireActivity(), this.nearest, this.network)) {
                androidx.fragment.app.DialogFragment pairingDialog = this.progressDialog;
                if (pairingDialog != null) {
                    pairingDialog.dismiss();
                    this.progressDialog = null;
                    UiUtils.dialogsSuppressed = false;
                }
                Casa casa = (Casa) requireActivity();
                Device device = this.nearest;
                Network2 network3 = this.network;
                SoftInputDialogFragment mismatchDialog = null;
                if (isPairingRequired(casa, device, network3)) {
                    // The list holds only the selected device.
                    ArrayList list = new ArrayList();
                    list.add(device);
                    mismatchDialog = createMismatchDialog(casa, list, network3.mode);
                }
                this.errorDialog = mismatchDialog;
                cancelTimers();
                return;
            }
            // Any earlier mismatch dialog is removed before the configuration is sent.
            androidx.fragment.app.DialogFragment previousError = this.errorDialog;
            if (previousError != null) {
                previousError.dismiss();
                this.errorDialog = null;
            }
            if (this.progressDialog == null) {
                this.progressDialog = createPairingDialog();
            }
            SoftInputDialogFragment activeDialog = this.progressDialog;
            if (activeDialog != null) {
                activeDialog.setMessage(UiUtils.getFormattedString((Casa) requireActivity(), 2131821964, this.deviceName, this.network.name));
            }
            // Timers are cancelled before the asynchronous update, so polling cannot start it a
            // second time; the BooleanCallback then receives the result.
            cancelTimers();
            Device device2 = this.nearest;
            Network2 network22 = this.network;
            Cell unit = this.selectedUnit;
            BooleanCallback booleanCallback = new BooleanCallback(this, 1);
            BluetoothConnector.updateNetworkConfig(device2, network22, unit, true, booleanCallback);
        } else {
            showErrorMessage(2131821954);
        }
    }

    /**
     * The input field, when bound, is the source of truth. Without it, the stored deviceName is
     * returned unchanged.
     */
    public final String getDeviceName() {
        TextInputEditText textInputEditText = this.nameInput;
        if (textInputEditText != null) {
            this.deviceName = UiUtils.getTextString(textInputEditText);
        }
        ErrorLog.logLine(new StringBuilder().append(this).append(" enteredName "), this.deviceName);
        return this.deviceName;
    }

    /**
     * Applies the saved entry to the device's unit after configuration. Timers are always
     * cancelled first, even when it returns early.
     */
    public final void applyChanges() {
        cancelTimers();
        if (this.stopped || this.progressDialog == null || this.nearest == null) {
            return;
        }
        SelectionTarget selectionTarget = findEntry(this.nearest, false);
        if (selectionTarget == null) {
            return;
        }
        Unit unit = this.nearest.getUnit();
        if (unit != null) {
            if (UiUtils.isValidName(selectionTarget.title)) {
                unit.setName(selectionTarget.title);
            }
            // The profile is cleared before the template mode is set from the saved fixture.
            if (selectionTarget.selectedFixture != null) {
                unit.setProfile(null);
                unit.setTemplateMode(selectionTarget.selectedFixture);
            }
            // Carrying the saved profile into selectedAppearance means a later connectToDevice
            // takes the firmware branch.
            this.selectedAppearance = selectionTarget.fixture;
            this.preferredDevice = null;
            // Clearing both the preference and the selection makes loadDevices choose afresh from
            // the rebuilt list.
            selectDevice(null);
            loadDevices();
            updateViews(false);
            UiUtils.dismissSafely(this.progressDialog);
            this.progressDialog = null;
            return;
        }
        // No unit yet: a PageRunnable is posted to run after 500 ms.
        UiUtils.postDelayed(500, (Casa) requireActivity(), new PageRunnable(7, this));
    }

    /**
     * Finds the entry whose device has the same getAddress2 (two null addresses match too) and
     * refreshes its device reference; with z set, a missing entry is created. A null device yields
     * null.
     */
    public final SelectionTarget findEntry(Device device, boolean z) {
        if (device != null) {
            Iterator it = this.entries.iterator();
            while (it.hasNext()) {
                SelectionTarget selectionTarget2 = (SelectionTarget) it.next();
                if (Objects.equals(selectionTarget2.device.getAddress2(), device.getAddress2())) {
                    selectionTarget2.device = device;
                    return selectionTarget2;
                }
            }
            if (z) {
                SelectionTarget selectionTarget3 = new SelectionTarget();
                selectionTarget3.device = device;
                this.entries.add(selectionTarget3);
                return selectionTarget3;
            }
        }
        return null;
    }

    /**
     * Rebuilds the candidate list and selects one device. The devices list's lock covers the whole
     * rebuild.
     */
    public final void loadDevices() {
        DeviceLog.debug(this + " loadDevices nearest=" + this.nearest);
        synchronized (this.devices) {
            // Saving and deselecting first preserves the current choices and leaves nearest null.
            // Without this, reselecting the same device would return early in selectDevice and
            // skip restoring them.
            pushEntry(true);
            this.devices.clear();
            Iterator it = ((Casa) requireActivity()).bluetoothConnector.copyDevices().iterator();
            while (it.hasNext()) {
                Device candidate = (Device) it.next();
                // Only devices without a unit id, with a loaded fixture and not ignored by the
                // domain are considered.
                if (!candidate.hasUnitId()) {
                    Fixture fixture = candidate.getFixture();
                    if (fixture != null && fixture.isLoaded() && !((Casa) requireActivity()).domain.isUnitIgnored(candidate)) {
                        boolean add = true;
                        Iterator it2 = this.addedDevices.iterator();
                        while (true) {
                            if (!it2.hasNext()) {
                                break;
                            }
                            Device added = (Device) it2.next();
                            if (Objects.equals(added.getAddress2(), candidate.getAddress2())) {
                                add = false;
                                break;
                            }
                        }
                        // A candidate is kept only when provisioned, enabled, not among
                        // addedDevices and with compatibility result 3.
                        if (add && candidate.isProvisioned() && candidate.isEnabled() && candidate.checkNetworkCompatibility(this.network) == 3) {
                            this.devices.add(candidate);
                        }
                    }
                }
            }
            ((Casa) requireActivity()).bluetoothConnector.m_suppressUpdates = true;
            // The connector's m_suppressUpdates flag is set before the sort and cleared after it.
            Collections.sort(this.devices, new CommandComparator(8));
            ((Casa) requireActivity()).bluetoothConnector.m_suppressUpdates = false;
            // With an empty list nothing is selected, and nearest stays null from pushEntry.
            if (!this.devices.isEmpty()) {
                Device device = this.preferredDevice;
                if (device == null || !this.devices.contains(device)) {
                    device = (Device) this.devices.get(0);
                }
                selectDevice(device);
            }
        }
    }

    /**
     * Clearing the selection sends the zero-duration blink to the current device.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.contentView2 = null;
        selectDevice(null);
    }

    /**
     * Saves the selected device's choices into its entry, creating it if needed. With z set, the
     * selection is also cleared.
     */
    public final void pushEntry(boolean z) {
        SelectionTarget entry;
        if (this.nearest != null && (entry = findEntry(this.nearest, true)) != null) {
            entry.selectedFixture = this.selectedGroup;
            entry.fixture = this.selectedAppearance;
            entry.title = getDeviceName();
            entry.cell = this.selectedUnit;
            DeviceLog.debug(this + " pushEntry " + entry.title + " d=" + entry.device);
        }
        if (z) {
            selectDevice(null);
        }
    }

    /**
     * Stops polling and turns the progress dialog into an error display. When the dialog is an
     * AlertDialog, its negative button (-2, BUTTON_NEGATIVE) is relabelled and one view is hidden.
     */
    public final void showErrorMessage(int i) {
        cancelTimers();
        SoftInputDialogFragment dialogFragment = this.progressDialog;
        if (dialogFragment != null) {
            dialogFragment.setMessage(UiUtils.getString((Casa) requireActivity(), i));
            Dialog dialog = this.progressDialog.getDialog();
            if (dialog instanceof androidx.appcompat.app.AlertDialog) {
                androidx.appcompat.app.AlertDialog appCompatDialog = (androidx.appcompat.app.AlertDialog) dialog;
                appCompatDialog.getButton(-2).setText(2131820677);
                View viewById = appCompatDialog.findViewById(2131296362);
                if (viewById != null) {
                    viewById.setVisibility(8);
                }
            }
        }
    }

    /**
     * Keeps deviceName and the input field in step; a null field only updates the stored value.
     */
    public final void setName(String str) {
        this.deviceName = str;
        TextView textView = this.nameInput;
        if (textView != null) {
            textView.setText(str);
        }
        ErrorLog.logLine(new StringBuilder().append(this).append(" setName "), this.deviceName);
    }

    /**
     * Changes the selection and restores that device's saved choices. A blink with 0 is sent to
     * the current device before the equality check, so reselecting the same device also gets that
     * call.
     */
    public final void selectDevice(Device device) {
        Device current = this.nearest;
        if (current != null) {
            BluetoothConnector.blinkDevice(current, 0, null);
        }
        Device previousDevice = this.nearest;
        if (previousDevice == device) {
            return;
        }
        this.nearest = device;
        if (device == null) {
            return;
        }
        // The new selection blinks with 60, and a BooleanCallback receives the result.
        BluetoothConnector.blinkDevice(device, 60, new BooleanCallback(this, 0));
        DeviceLog.debug(this + " popEntry d=" + this.nearest);
        SelectionTarget entry = findEntry(this.nearest, false);
        if (entry != null) {
            this.selectedAppearance = entry.fixture;
            this.selectedGroup = entry.selectedFixture;
            setName(entry.title);
            this.selectedUnit = entry.cell;
            return;
        }
        // With no saved entry, choices that the new device's fixture does not offer are dropped.
        // For example, a profile id missing from getProfiles resets selectedAppearance.
        Fixture fixture = this.selectedAppearance;
        if (fixture != null && !this.nearest.getFixture().getProfiles().contains(fixture.fixtureId)) {
            this.selectedAppearance = null;
        }
        Fixture fixture2 = this.selectedGroup;
        if (fixture2 != null && !this.nearest.getFixture().getAppearances().contains(fixture2.fixtureId)) {
            this.selectedGroup = null;
        }
        // A device without a saved entry is named by deviceLabel.
        setName(deviceLabel(this.nearest));
    }

    /**
     * A null network is ignored. Otherwise the grid's groups are appended to networkUnits and
     * sorted, and the back listener is stored.
     */
    public final void setNetwork(Network2 network2, DeviceAssignFragment deviceAssignFragment) {
        DeviceLog.debug(this + " setNetwork " + network2);
        if (network2 == null) {
            return;
        }
        this.network = network2;
        this.networkUnits.addAll(network2.grid.groups());
        this.backListener = deviceAssignFragment;
        Collections.sort(this.networkUnits, new CommandComparator(9));
    }

    /**
     * Each part is null-checked, so calling it with nothing running only resets pollActive.
     */
    public final void cancelTimers() {
        TimerTask timerTask = this.pollTask;
        if (timerTask != null) {
            timerTask.cancel();
            this.pollTask = null;
        }
        Timer timer = this.pollTimer;
        if (timer != null) {
            timer.purge();
            this.pollTimer.cancel();
            this.pollTimer = null;
        }
        this.pollActive = false;
    }

    /**
     * With z set, the page rows are rebuilt and listeners attached; otherwise only state-dependent
     * parts are refreshed. Nothing happens without a root view or a network.
     */
    public final void updateViews(boolean z) {
        DeviceLog.debug(this + " update " + z + " nearest=" + ((Object) this.nearest));
        View view = getView();
        if (view != null && this.network != null) {
            LinearLayout linearLayout = (LinearLayout) view.findViewById(2131297280);
            Device device = this.nearest;
            if (device != null && linearLayout != null) {
                View viewById = view.findViewById(2131297289);
                View viewById2 = view.findViewById(2131297294);
                View viewById3 = view.findViewById(2131297282);
                View viewById4 = view.findViewById(2131297281);
                View viewById5 = view.findViewById(2131297298);
                View viewById6 = view.findViewById(2131297297);
                View viewById7 = view.findViewById(2131297292);
                View viewById8 = view.findViewById(2131297293);
                TextView textView = (TextView) view.findViewById(2131297291);
                // Full rebuild: a new summary row, the name field bound with this page as its
                // editor listener, and click listeners on the eight action views.
                if (z) {
                    linearLayout.removeAllViews();
                    ViewGroup viewGroup = (ViewGroup) ((Casa) requireActivity()).getLayoutInflater().inflate(2131492979, (ViewGroup) null);
                    linearLayout.addView(viewGroup);
                    this.summaryView = new CellViewHolder((Casa) requireActivity(), this.nearest, viewGroup);
                    TextInputEditText textInputEditText = (TextInputEditText) view.findViewById(2131297288);
                    this.nameInput = textInputEditText;
                    textInputEditText.setHint(2131821976);
                    this.nameInput.setOnEditorActionListener(this);
                    this.nameInput.setFocusableInTouchMode(true);
                    Casa casa = (Casa) requireActivity();
                    TextView nameView = this.nameInput;
                    if (nameView != null) {
                        nameView.setHintTextColor(casa.getResources().getColor(2131099781, null));
                        ColorStateList tint = ColorStateList.valueOf(casa.getResources().getColor(2131099782, null));
                        androidx.core.view.ViewCompat.setBackgroundTintList(nameView, tint);
                    }
                    // The unit-list header is included in this array, so it receives clicks and
                    // tint too.
                    View[] viewArr = {viewById, viewById2, viewById3, viewById4, viewById6, viewById5, viewById7, viewById8};
                    for (int i = 0; i < 8; i++) {
                        viewArr[i].setOnClickListener(this);
                    }
                    ((TextView) viewById4).setText(UiUtils.getFormattedString((Casa) requireActivity(), 2131821953, this.network.name));
                    linearLayout.setOnClickListener(this);
                    ((Casa) requireActivity()).ui.applyTintToAll(viewArr, true, false);
                }
                // Devices below firmware version 5642 get the warning text; others have it hidden.
                if (this.nearest.getFirmwareVersion() < 5642) {
                    textView.setVisibility(0);
                    textView.setText(UiUtils.getFormattedString((Casa) requireActivity(), 2131821958, "23.0"));
                } else {
                    textView.setVisibility(8);
                }
                updateUnitList(view, z);
                boolean hasProfiles = this.nearest.getFixture().isOwnerIdle();
                // When no profile is chosen, the appearance row uses the device's own fixture.
                Fixture fixture = this.selectedAppearance;
                if (fixture == null) {
                    fixture = this.nearest.getFixture();
                }
                boolean hasAppearances = fixture.hasAppearances();

                MorePage.setSiblingsVisible(0, viewById2, hasProfiles);
                MorePage.setSiblingsVisible(0, viewById3, hasAppearances);
                if (hasProfiles) {
                    ((TextView) viewById2.findViewById(2131297295)).setText(this.selectedAppearance != null ? this.selectedAppearance.model : "");

                }
                if (hasAppearances) {
                    ((TextView) viewById3.findViewById(2131297283)).setText(this.selectedGroup != null ? this.selectedGroup.model : "");
                }
                CellViewHolder holder = this.summaryView;
                if (holder != null) {
                    holder.bind(this.nearest, true);
                }
                // Writes the stored name back into the input field, which after a rebuild is a
                // newly bound view.
                setName(this.deviceName);
                // The toolbar title is refreshed only on a partial update.
                if (!z) {
                    setupToolbarButtons();
                    return;
                }
                return;
            }
            // Reached when either the selected device or the container is missing but not both.
            // The cached view is dropped so that createChildView inflates a matching layout.
            if (device != null || linearLayout != null) {
                this.contentView2 = null;
                setupToolbarButtons();
            }
        }
    }

    /**
     * Shows the unit list only for luminaire fixtures. The rows are rebuilt when z is set, and
     * every call updates the selection icons.
     */
    public final void updateUnitList(View view, boolean z) {
        if (view != null && this.nearest != null) {
            View viewById = view.findViewById(2131297286);
            if (this.nearest.getFixture().isLuminaire()) {
                viewById.setVisibility(0);
                ViewGroup viewGroup = (ViewGroup) view.findViewById(2131297285);
                if (z) {
                    viewGroup.removeAllViews();
                    Iterator it = this.networkUnits.iterator();
                    while (it.hasNext()) {
                        Cell cell = (Cell) it.next();
                        viewGroup.addView(ItemSelectPage.createItemView((Casa) requireActivity(), cell, this, true));
                    }
                }
                // The first drawable, tinted with the selected filter, marks the chosen row; the
                // second marks every other row.
                Drawable loadDrawable = ErrorLog.loadDrawable(2131231010, (Casa) requireActivity());
                loadDrawable.setColorFilter(UiUtils.selectedFilter);
                Drawable loadDrawable2 = ErrorLog.loadDrawable(2131230998, (Casa) requireActivity());
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View childAt = viewGroup.getChildAt(i);
                    ImageView imageView = (ImageView) childAt.findViewById(2131297452);
                    // Rows are matched by reference equality with selectedUnit, so only the row
                    // tagged with that exact Cell gets the marked icon.
                    imageView.setImageDrawable(childAt.getTag() == this.selectedUnit ? loadDrawable : loadDrawable2);
                    imageView.setAdjustViewBounds(true);
                    imageView.setVisibility(0);
                }
                TextView textView = (TextView) view.findViewById(2131297293);
                Drawable[] compoundDrawablesRelative = textView.getCompoundDrawablesRelative();
                // The header's end icon shows as marked only when no unit is chosen. With a unit
                // chosen it gets the unmarked icon.
                if (this.selectedUnit != null) {
                    loadDrawable = loadDrawable2;
                }
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(compoundDrawablesRelative[0], compoundDrawablesRelative[1], loadDrawable, compoundDrawablesRelative[3]);
                return;
            }
            viewById.setVisibility(8);
        }
    }

    /**
     * stopped is set first so that onProgress and connectToDevice ignore anything that arrives
     * during teardown. Then the listener, timers, updater and both dialogs are released.
     */
    @Override
    public final void onStop() {
        super.onStop();
        this.stopped = true;
        ThrottledUpdater network2 = this.network;
        if (network2 != null) {
            network2.removeListener(this);
        }
        cancelTimers();
        FirmwareUpdater oTAUpdateController = this.connectTask;
        if (oTAUpdateController != null) {
            oTAUpdateController.cancel();
            this.connectTask = null;
        }
        SoftInputDialogFragment dialog = this.progressDialog;
        if (dialog != null) {
            UiUtils.dismissSafely(dialog);
            this.progressDialog = null;
        }
        SoftInputDialogFragment dialog2 = this.errorDialog;
        if (dialog2 != null) {
            UiUtils.dismissSafely(dialog2);
            this.errorDialog = null;
        }
    }

    /**
     * Dispatches first by the "back" tag, then by view id, then by a Cell tag. All branches except
     * back need a network.
     */
    @Override
    public final void onClick(View view) {
        // Back clears the selection, pops the fragment stack and forwards the click to
        // backListener when it is set.
        if (view.getTag() == "back") {
            selectDevice(null);
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
            DeviceAssignFragment deviceAssignFragment = this.backListener;
            if (deviceAssignFragment != null) {
                deviceAssignFragment.onClick(view);
                return;
            }
            return;
        }
        if (this.network == null) {
            return;
        }
        // Clicking the container discards the preference and rescans.
        if (view.getId() == 2131297280) {
            this.preferredDevice = null;
            loadDevices();
            updateViews(false);
            return;
        }
        if (view.getId() == 2131297289) {
            this.nameInput.requestFocus();
            // Places the cursor after the text, for example at 4 for "Lamp", before showing the
            // keyboard.
            this.nameInput.setSelection(this.nameInput.getText() != null ? this.nameInput.getText().length() : 0);
            ((InputMethodManager) ((Casa) requireActivity()).getSystemService("input_method")).showSoftInput(this.nameInput, 0);
            return;
        }
        if (view.getId() == 2131297294) {
            // Opens a picker over the fixture's profile ids, with selectedAppearance as the
            // current choice.
            ItemListFragment itemListFragment = (ItemListFragment) UI.openPage((Casa) requireActivity(), "AppearanceSelectionPage", ItemListFragment.class, true, true, this.parentScreen, null, null);
            itemListFragment.setItems(((Casa) requireActivity()).domain, this.selectedAppearance, 2131821071, this.nearest.getFixture().getProfiles(), new PayloadHolder(15, this), true);
            return;
        }
        if (view.getId() == 2131297282) {
            // Opens a picker over the appearances of the chosen profile, falling back to the
            // device fixture.
            ItemListFragment itemListFragment2 = (ItemListFragment) UI.openPage((Casa) requireActivity(), "AppearanceSelectionPage", ItemListFragment.class, true, true, this.parentScreen, null, null);
            Domain domain = ((Casa) requireActivity()).domain;
            Fixture group = this.selectedGroup;
            Fixture appearance = this.selectedAppearance;
            if (appearance == null) {
                appearance = this.nearest.getFixture();
            }
            itemListFragment2.setItems(domain, group, 2131821490, appearance.getAppearances(), new SceneSelectListener(this), true);
            return;
        }
        if (view.getId() == 2131297298) {
            if (this.nearest != null) {
                // Excluding the current device by address makes loadDevices move on to another
                // candidate.
                this.addedDevices.add(this.nearest);
                this.preferredDevice = null;
                loadDevices();
                updateViews(false);
                View view2 = getView();
                if (view2 != null && (view2 instanceof ScrollView)) {
                    ((ScrollView) view2).scrollTo(0, 0);
                    return;
                }
                return;
            }
            return;
        }
        if (view.getId() == 2131297297) {
            FixtureListFragment selectDevicePage = (FixtureListFragment) UI.openPage((Casa) requireActivity(), "SelectDevicePage", FixtureListFragment.class, true, true, this.parentScreen, null, null);
            Casa casa = (Casa) requireActivity();
            Network2 network2 = this.network;
            DeviceLog.debug(this + " devices nearest=" + this.nearest);
            // Setting the preference before loadDevices keeps the current device selected after
            // the rebuild.
            this.preferredDevice = this.nearest;
            loadDevices();
            // The picker lists candidates plus excluded devices, mapped through ItemMapper with
            // the current selection.
            ArrayList list = new ArrayList(this.devices);
            list.addAll(this.addedDevices);
            Device device = this.nearest;
            SceneSelectListener listener = new SceneSelectListener(this);
            selectDevicePage.network = network2;
            selectDevicePage.selectListener = listener;
            selectDevicePage.deviceItems = (List) list.stream().map(new ItemMapper(selectDevicePage, casa, device, 1)).collect(Collectors.toList());
            View view3 = getView();
            if (view3 != null && (view3 instanceof ScrollView)) {
                ((ScrollView) view3).scrollTo(0, 0);
                return;
            }
            return;
        }
        if (view.getId() == 2131297281) {
            if (this.nearest != null) {
                // The current choices are saved without deselecting, and stopped is cleared, so
                // connectToDevice starts its first stage.
                pushEntry(false);
                this.preferredDevice = null;
                this.stopped = false;
                connectToDevice();
                View view4 = getView();
                if (view4 != null && (view4 instanceof ScrollView)) {
                    ((ScrollView) view4).scrollTo(0, 0);
                    return;
                }
                return;
            }
            return;
        }
        if (view.getId() == 2131297293) {
            // Clearing the unit marks the header as selected.
            this.selectedUnit = null;
            updateUnitList(getView(), false);
            return;
        }
        // Unit rows carry their Cell as tag.
        if (view.getTag() instanceof Cell) {
            this.selectedUnit = (Cell) view.getTag();
            updateUnitList(getView(), false);
        } else if (view.getId() == 2131297292) {
            // Shows an edit-text dialog as the "groupName" fragment, whose positive click goes to
            // a DialogClickListener holding the field.
            View editTextView = ((Casa) requireActivity()).getLayoutInflater().inflate(2131492943, (ViewGroup) null);
            TextInputEditText text = (TextInputEditText) editTextView.findViewById(2131297458);
            DialogClickListener clickListener = new DialogClickListener(this, text, 13);
            ShapedDialogBuilder builder = UiUtils.buildDialog((Casa) requireActivity(), -1, null, 2131821956, null, 2131820677, clickListener, 2131820638, null);
            builder.setView(editTextView);
            UiUtils.showFragment((Casa) requireActivity(), "groupName", builder, true);
        }
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Action 6 is IME_ACTION_DONE; the typed name is captured then, and returning false leaves
        // the event to default handling.
        if (i == 6) {
            getDeviceName();
        }
        return false;
    }

    /**
     * Runs one step of the connect flow, then clears pollActive.
     */
    @Override
    public final void run() {
        connectToDevice();
        this.pollActive = false;
    }
}
