/*
 * Builds and shows a key/value list that describes one device. `init` stores the device and clears
 * the rows. `onPrepareStart` fills the rows from the device and its unit when the list is empty,
 * then inflates one view per row. Rows are five-slot arrays held in a list guarded by its own
 * lock, and lookups work on snapshots from `copyRows`. `putRow` inserts or updates a row by tag
 * and posts a view task to the UI thread, and flag bits choose each row's value drawable,
 * background and clickability. `listPending` and `scheduleRefresh` merge full rebuilds, while
 * `updateRowFlags` and `removeRow` act on single rows.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ble.UnitCommandQueue;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.dali.DaliDevice;
import app.device.Device;
import app.bluetooth.gatt.BaseGateway;
import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.DoneCallback;
import app.log.DeviceLog;
import app.model.Fixture;
import app.model.FirmwareGrade;
import app.model.MacAddress;
import app.model.Unit;
import errors.ErrorLog;
import androidx.fragment.app.Fragment.SavedState;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class UnitInfoPage extends BaseScreenFragment {

    /**
     * Changed only through `setScanning`; while true, `setupToolbarButtons` shows the unit icon
     * with an endlessly repeating animation.
     */
    public boolean scanning;
    /**
     * True from `init` until `onPrepareStart` finishes a rebuild, and `scheduleRefresh` posts
     * nothing while it is set, so only one delayed rebuild is ever queued.
     */
    public boolean listPending;

    /**
     * Row layout: (Tag, Value, Label, Action, Flags)
     */
    public final ArrayList rows = new ArrayList();

    public Device device;
    public String deviceName;
    public Drawable unitIcon;
    public SavedState pageState;

    /**
     * The resource name serves as the row tag and as the lookup key for the displayed label, and
     * it is also passed as the lookup's third argument.
     */
    public final void addRow(Object value, String label_resource) {
        this.addValueRow(value, label_resource, UiUtils.lookupString((Casa) this.getActivity(), label_resource, label_resource));
    }

    public final void addValueRow(Object value, String tag, String label) {
        this.putRow(tag, label, value, 0, -1, null);
    }

    /**
     * Appends, or updates by tag, a row whose label is looked up from the action name; a non-null
     * callback makes the row clickable in `bindRowView` and runs from `onClick`.
     */
    public final void addActionRow(String action, Object value, int flags, DoneCallback cb) {
        this.putRow(action, UiUtils.lookupString((Casa) this.getActivity(), action, action), value, flags, -1, cb);
    }

    /**
     * Does nothing without a device; otherwise rows are put in a fixed order, and on a later call
     * each existing tag keeps its position and only has its value and label updated.
     */
    public final void addDeviceRows()
    {
        Device device = this.device;
        if (device == null) {
            return;
        }
        Unit unit = device.getUnit();

        String unitName = unit != null ? unit.name() : null;
        // A unit name, when present, wins over the device's own name.
        this.addValueRow(unitName == null ? device.name() : unitName, "Unit name", "Unit name");

        if (unit != null) {
            // Scene-fixture units never get the OFFLINE row, even when not online.
            if (!unit.online && !unit.mode.isSceneFixture()) this.addValueRow("OFFLINE", "Unit status", "Unit status");
        }

        // Values stored on the device take precedence; the unit's mode, context and deviceId are
        // used only when the device has none, and a unit id of 0 counts as none.
        Fixture fixture = device.getFixture() != null ? device.getFixture() : (unit != null ? unit.mode : null);
        Network2 network = device.getNetwork() != null ? device.getNetwork() : (unit != null ? unit.context : null);
        int unitId = device.getUnitId() != 0 ? device.getUnitId() : (unit != null ? unit.deviceId : 0);

        // Without a fixture this row still shows "0", while the other fixture rows show "-".
        addValueRow(String.format(Locale.US, "%d", fixture != null ? fixture.fixtureId : 0), "Fixture ID", "Fixture ID");
        addValueRow(fixture != null ? fixture.mode : null, "Fixture mode", "Fixture mode");
        addValueRow(fixture != null ? fixture.model : null, "Model", "Model");
        addValueRow(fixture != null ? fixture.vendor : null, "Vendor", "Vendor");

        addValueRow(network != null ? network.id : null, "Network ID", "Network ID");
        addValueRow(String.valueOf(unitId), "Unit ID", "Unit ID");

        if (unit != null) {
            int groupId = unit.groupId;
            if (groupId != 0) this.addValueRow(String.valueOf(groupId), "Group ID", "Group ID");
        }

        // Each firmware row appears only for a version above zero.
        if (device.getFirmwareVersion() > 0) {
            String firmware = UiUtils.formatFirmwareVersion(((Casa) this.requireActivity()), device.getFirmwareGrade(), device.getFirmwareVariant(), device.getFirmwareVersion());
            this.addValueRow(firmware, "Firmware", "Firmware");
        }
        if (device.getVendorFirmwareVersion() > 0) {
            String fw = UiUtils.formatVersion(device.getVendorFirmwareVersion());
            if (fixture != null && fixture.vendorFirmwareType != null) {
                // When the fixture names a vendor firmware type, the row reads type, then "/",
                // then the formatted version.
                fw = StringFormat.concat(fixture.vendorFirmwareType, "/", fw);
            }
            this.addValueRow(fw, "Vendor firmware", "Vendor firmware");
        }
        if (device.getAddonFirmware() > 0) {
            this.addValueRow(UiUtils.formatVersion(device.getAddonFirmware()), "Addon firmware", "Addon firmware");
            String atype = fixture != null ? fixture.addonType : null;
            // Added even when the fixture has no addon type, in which case `putRow` shows "-".
            this.addValueRow(atype, "Addon type", "Addon type");
        }

        if (unit != null && network != null && unit.deviceId != 0) {
            // The Batch row needs debug info switched on, a unit firmware value above 0x2130, a
            // network and a non-zero unit device id.
            if (((Casa) this.requireActivity()).domain.debugInfo && unit.firmware > 0x2130) {
                // A new row stores 0x30 as given; `putRow` adds 0x08 only when it later updates
                // this row while both 0x10 and 0x20 are set.
                this.addActionRow("Batch", null, 0x30, null);
                BaseGateway gateway = network.controller.bluetoothController;
                // The parameter request is sent only when the network's Bluetooth gateway is a
                // `UnitCommandQueue`.
                if (gateway instanceof UnitCommandQueue) {
                    ((UnitCommandQueue) gateway).requestParameter(unit, new BatchStatusListener(this));
                }
            }
        }

        // An RSSI of 0 is treated as unknown and shown as "-"; for example, -67 becomes "-67 dBm".
        this.addValueRow(device.getRssi() != 0 ? device.getRssi() + " dBm" : null, "RSSI", "RSSI");

        if (device.isBluetooth()) {
            // The status byte is shown as two upper-case hex digits, so 10 displays as "0x0A".
            this.addValueRow(String.format(Locale.US, "0x%02X", ((BtDeviceConnection) device).statusByte), "Unit condition code", "Unit condition code");
            if (device.getFirmwareGrade() == FirmwareGrade.FirmwareGradeRegular)
                this.addValueRow("" + device.getCpu(), "CPU", "CPU");
        }

        if (unit != null) {
            boolean bLR = false;
            // A live Bluetooth connection reports long-range support directly; otherwise the
            // unit's stored "supportsLongRange" setting is used.
            if (unit.device instanceof BtDeviceConnection) {
                bLR = unit.device.usesLongRange();
            }
            else {
                bLR = unit.getBooleanSetting("supportsLongRange");
            }
            this.addValueRow(bLR ? "Yes" : "No", "Supports BT Long Range", "Supports BT Long Range");
        }
    }

    /**
     * Puts the address row ("-" without a device or address) ahead of all the device rows.
     */
    public void addBasicRows() {
        MacAddress address = device != null ? device.getAddress2() : null;
        this.addValueRow(address != null ? address.toString() : null, "address", "Unit Address");
        this.addDeviceRows();
    }

    /**
     * A null device is ignored and any previous device and rows stay in place.
     */
    public final void init(Casa casa, Device device) {
        if (device == null) {
            return;
        }
        DeviceLog.info(this + " init: device=" + device);
        this.device = device;
        // Rows are cleared under the same lock used by `putRow`, `removeRow` and `copyRows`.
        synchronized (this.rows) {
            rows.clear();
        }
        this.deviceName = this.device.name();
        this.unitIcon = UiUtils.getDrawable(casa.getResources(), 2131231113);
        // Blocks `scheduleRefresh` until the next `onPrepareStart` completes.
        listPending = true;
    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        DeviceLog.debug(this + "onCreateView");
        View view = inflater.inflate(2131493068, container, false);
        return view;
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar actionBar = this.obtainToolbarController();
        if (actionBar != null) {
            actionBar.setTitle(this.deviceName);
            if (this.scanning) {
                // spinning refresh icon while a scan is running
                Animation animation = AnimationUtils.loadAnimation((Casa) this.requireActivity(), 2130772018);
                // A repeat count of -1 is `Animation.INFINITE`, so the spin lasts until the view
                // is rebuilt.
                animation.setRepeatCount(-1);
                actionBar.showTrailingImage("refresh", this.unitIcon, this, Boolean.FALSE);
                ((ImageView) actionBar.owner.getView().findViewById(2131296317)).startAnimation(animation);
            }
        }
    }

    @Override
    public final void onPrepareStart()
    {
        // Default rows are built only when the list is empty, so rows put by other callers survive
        // a rebuild.
        if (this.copyRows().size() == 0) {
            this.addBasicRows();
        }

        ScrollView page = (ScrollView) this.getView();
        View view = page != null ? page.getChildAt(0) : null;
        if (view != null) {
            LinearLayout listView = (LinearLayout) view.findViewById(2131297307);
            // Every row view is removed and re-inflated from a fresh snapshot, so the screen
            // matches the row list exactly.
            listView.removeAllViews();

            ArrayList<Object[]> items = (ArrayList<Object[]>) this.copyRows();
            LayoutInflater inflater = ((Casa) this.requireActivity()).getLayoutInflater();

            // create child views
            for (Object[] item : items) {
                View row = inflater.inflate(2131493069, null);
                bindRowView(row, item);
                listView.addView(row);
            }
        }
        // Cleared even when there is no view, which lets the next `scheduleRefresh` post again.
        listPending = false;
    }

    /**
     * Fills one inflated row view from a row array: label into the key text, value text into the
     * value text, then drawables, highlight and click listener from the flags.
     */
    public final void bindRowView(View row, Object[] item) {
        LinearLayout containerView = (LinearLayout) row.findViewById(2131297303);
        TextView keyView = (TextView) row.findViewById(2131297304);
        TextView valueView = (TextView) row.findViewById(2131297305);

        keyView.setText((CharSequence) item[2]);
        valueView.setText((CharSequence) item[1]);

        int flags = (int) item[4];

        // The view's tag is the row array itself; `updateRowFlags` finds the view again with
        // `findViewWithTag`, which matches arrays only by identity.
        row.setTag(item);

        Drawable actionDrawable = ErrorLog.getDrawable(2131230998, ((Casa) this.requireActivity()));
        Drawable warningDrawable = ErrorLog.getDrawable(2131231010, ((Casa) this.requireActivity()));

        // Bit 0x02 wins over 0x08 when both are set.
        if ((flags & 0x02) != 0) {
            valueView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, actionDrawable, null);
        }
        else if ((flags & 0x08) != 0) {
            valueView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, warningDrawable, null);
        }
        else {
            valueView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            // With no end drawable, the value's end padding is copied from its parent.
            valueView.setPaddingRelative(valueView.getPaddingStart(), valueView.getPaddingTop(), ((View) valueView.getParent()).getPaddingEnd(), valueView.getPaddingBottom());
        }
        // highlights
        if ((flags & 0x40) != 0) containerView.setBackgroundColor(0xFF00FFFF);
        else if ((flags & 0x80) != 0) containerView.setBackgroundColor(0xFF00FF00);
        else if ((flags & 0x100) != 0) containerView.setBackgroundColor(0xFFFF00FF);

        // A row becomes clickable when it has a callback or carries flag 0x01.
        if (item[3] != null || (flags & 0x01) != 0)
            row.setOnClickListener(this);
    }

    /**
     * Clears bit 0x08 from a row and does nothing when the bit was already clear or the row is
     * null; a non-Integer flags slot counts as 0.
     */
    public final void updateRowFlags(Object[] item, boolean update) {
        if (item == null)
            return;
        // reset state
        int flags = (item[4] instanceof Integer) ? (int) item[4] : 0;
        int flags2 = flags & ~0x08;
        if (flags != flags2) {
            item[4] = flags2;
            if (update) {
                View root = this.getView();
                View row = root != null ? root.findViewWithTag(item) : null;
                // If the row's view cannot be found, the whole list is rebuilt later instead.
                if (row != null) {
                    bindRowView(row, item);
                } else this.scheduleRefresh();
            }
        }
    }

    /**
     * Inserts a new row, or updates the existing row that has the same tag, so tags stay unique;
     * an empty or null tag is ignored. An index outside the list appends.
     */
    public final void putRow(String tag, String label, Object value, int flags, int index, DoneCallback cb) {

        if (!UiUtils.hasText(tag)) {
            // not a valid or complete row
            return;
        }
        Object[] item = this.findRow(tag);
        if (item != null) {
            // A null value is shown as "-", and a null label keeps the current label.
            item[1] = value != null ? UiUtils.toDisplayString(value) : "-";
            if (label != null) item[2] = label;

            // replace the highlight bits, rows with both 0x10 and 0x20 get 0x08
            int flags2 = ((item[4] instanceof Integer) ? (int) item[4] : 0) & ~0x1c0 | flags;
            // Example: stored 0x70 with new flags 0x80 gives 0x70 & ~0x1C0 = 0x30, then 0x30 |
            // 0x80 = 0xB0, and because 0x30 is fully set the result is 0xB8.
            flags = (flags2 & 0x30) == 0x30 ? flags2 | 0x08 : flags2 & ~0x08;

        } else {
            if (label == null) label = tag;// default label

            if (label == null) {
                DeviceLog.warn("null IPRow_Label");
            }
            // Slot order: 0 tag, 1 value text, 2 label, 3 callback, 4 flags.
            item = new Object[5];
            item[0] = tag;// IPRow_Tag
            item[2] = label != null ? label : "";// IPRow_Label
            item[1] = value != null ? UiUtils.toDisplayString(value) : "-";// IPRow_ValueText

            item[4] = 0;// init flags
            synchronized (this.rows) {
                // Negative or out-of-range indexes append at the end.
                if (index >= 0 && index < rows.size()) {
                    rows.add(index, item);
                } else rows.add(item);
            }
        }
        // A flags result of 0 leaves the stored flags unchanged.
        if (flags != 0)
            item[4] = flags;// IPRow_State

        // A null callback never clears one set earlier.
        if (cb != null)
            item[3] = cb;// IPRow_Action entry

        ((Casa) this.requireActivity()).runOnUiThread(new TaggedViewTask(this, item, 1));
    }

    /**
     * Merges bursts of changes into at most one rebuild, 300 ms later, and only while isVisible() holds.
     */
    public final void scheduleRefresh() {
        if (this.isVisible() && !listPending) {
            // Set before posting, so further calls within the 300 ms window are dropped.
            listPending = true;
            UiUtils.runDelayed(300, (Casa) this.requireActivity(), new PageTask(this, 1));
        }
    }

    /**
     * The row is removed under the lock, and the view work is then posted to the UI thread.
     */
    public final void removeRow(String tag) {
        Object[] item = this.findRow(tag);
        if (item != null) {
            synchronized (this.rows) {
                rows.remove(item);
            }
            ((Casa) this.requireActivity()).runOnUiThread(new TaggedViewTask(this, item, 0));
        }
    }

    public final void removeRowsWithPrefix(String prefix) {
        // Iterating a snapshot lets `removeRow` change the real list during the loop.
        for (Object[] row : (ArrayList<Object[]>) this.copyRows()) {
            Object rowTag = row[0];// IPRow_Tag
            if (rowTag instanceof String && ((String) rowTag).startsWith(prefix)) {
                this.removeRow((String) rowTag);
            }
        }
    }

    /**
     * Linear search over a snapshot that returns the first row whose tag equals the given one; a
     * null tag always returns null.
     */
    public final Object[] findRow(String tag) {
        if (tag == null) return null;
        ArrayList<Object[]> copy = (ArrayList<Object[]>) this.copyRows();
        for (Object[] row : copy) {
            Object rowTag = row[0];
            if (Objects.equals(rowTag, tag)) return row;
        }
        return null;
    }

    /**
     * Shallow copy: the row arrays are shared, so edits to a returned row change the stored row.
     */
    public final ArrayList copyRows() {
        synchronized (this.rows)
        {
            return new ArrayList(this.rows);
        }
    }

    public final void setScanning(boolean bScanning)
    {
        // Unchanged state returns early, so the row and page are not reposted.
        if (this.scanning == bScanning)
            return;

        this.scanning = bScanning;

        // Scanning highlights the "Scan DALI" row with 0x40 and otherwise with 0x80; `putRow`
        // clears the other highlight bits first, so only one stays set.
        this.putRow("Scan DALI", null, "OK", bScanning ? 0x40 : 0x80, -1, null);

        ((Casa) this.requireActivity()).runOnUiThread(new PageTask(this, 0));
    }

    /**
     * An unknown tag does nothing, because `updateRowFlags` returns on a null row.
     */
    public final void refreshRow(String code) {
        Object[] item = this.findRow(code);
        this.updateRowFlags(item, true);
    }

    public void onDeviceRemoved(DaliDevice dev) {
        this.scheduleRefresh();
    }

    @Override
    public void onClick(View view) {
        DeviceLog.info(this + "onClick " + view);
        if (view.getTag() == "back") {
            ((Casa) this.requireActivity()).getSupportFragmentManager().popBackStack();
            return;
        }
        if (view.getTag() instanceof Object[]) {
            // A clicked row's callback slot, when filled, is called with true; rows clickable only
            // through flag 0x01 do nothing here.
            DoneCallback cb = (DoneCallback) ((Object[]) view.getTag())[3];
            if (cb != null) {
                cb.onDone(true);
            }
        }
    }

    @Override
    public String toString() {
        // Used as the prefix of this page's log lines.
        return super.toString() + "{m_device=" + this.device + "} ";
    }
}
