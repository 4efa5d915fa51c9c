package veldenia.ambi.pages;


import model.Network2;
import android.view.View;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.dali.BitUpdateCallback;
import app.dali.DaliBus;
import app.dali.DaliDevice;
import app.dali.DaliListener;
import app.dali.DeviceReader;
import app.dali.MemoryBankCallback;
import app.dali.MoveLogCallback;
import app.bluetooth.gatt.DaliRequest;
import app.dispatch.TaskDispatcher;
import listeners.FadeTimeListener;
import app.log.DeviceLog;
import app.model.BaseRecord;
import app.model.FirmwareGrade;
import app.model.Unit;
import tasks.ActionFilter;

import java.util.ArrayList;
import java.util.Locale;

public class DaliDevicePage extends UnitInfoPage implements DaliListener {

    public Unit fixture;

    public DaliDevice device2;

    public DeviceReader subscription;

    public int rowY;

    public ActionFilter callback;

    public static void onGroupClick(DaliDevicePage page, int type, DaliDevice dev, View view, boolean b, Object o) {
        int group = -1;
        if(b && o instanceof String) {
            group = UiUtils.parseDecimal((String) o, 10);
        }
        if (group >= 0 && group <= 15) {
            if (type <= 1) {
                boolean add = type == 1;
                DaliBus bus = dev.bus;
                DaliRequest write = null;
                if (group >= 0 && group <= 15) {
                    // DALI "add to group" (96 + g) / "remove from group" (112 + g), sent twice
                    byte addr = DaliRequest.addressByte(dev.address);
                    byte cmd = (byte) ((add ? 96 : 112) + group);
                    byte[] bArr = {addr, cmd, addr, cmd};
                    DeviceLog.info((add ? "ADD TO GROUP " : "REMOVE FROM GROUP ") + group);
                    write = bus.enqueueRequest(true, null);
                    write.queueCommand(bArr, 0, 2, 0, 0);
                    write.enqueueCallback(new BitUpdateCallback(dev, add, group));
                }
                if (write != null) {
                    page.refreshRow("groups");
                    write.enqueueCallback(new DaliResultHandler(page, dev, 4));
                }
            } else {
                dev.bus.sendCommand((byte) (group >= 0 && group <= 15 ? (group & 0xf) << 1 | 0x81 : group | 1));
            }
        }
        page.superOnClick(view);
    }

    public static void onAddressClick(DaliDevicePage page, DaliDevice dev, View view, boolean b, Object o) {
        int addr = 255;
        if(b && o instanceof String) {
            addr = UiUtils.parseDecimal((String) o, 10);
        }
        if (addr >= 0 && addr <= 63 || addr == 255) {
            page.changeAddress(addr, dev);
        }
        page.superOnClick(view);
    }

    @Override
    public final void onPropertySet(DaliDevice dev, String str, Object obj) {
        onPropertyChanged(dev, str, obj, null);
    }

    @Override
    public final void onMemoryBankRead(DaliDevice dev, int bank, byte[] bArr) {
        if (bank !=0) {
            dev.writeMemoryBank(bank, bArr);
            return;
        }

        DaliDevice nDev = DaliBus.updateIdentity(dev, false, bArr, this);
        if (nDev != dev) {
            if (dev == this.device2) {
                this.device2 = nDev;
                nDev.setStatus(dev.status);
            }
            dev = nDev;
        }
        onPropertyChanged(dev, "status", dev.getStatusCode(), null);
    }

    @Override
    public final void addBasicRows() {
        final DaliDevice dev = this.device2;
        String addrLabel;

        if (dev == null) {
            return;
        }
        this.rowY = 0;
        addrLabel = dev.getAddressLabel();
        if (!dev.getBoolean("address_error")) {
            if (!dev.isAddressable()) {
                addrLabel = addrLabel.concat(" (MISSING)");
            } else if (dev.getBoolean("offline")) {
                addrLabel = addrLabel.concat(" (OFFLINE)");
            }
        }
        addActionRow("address", addrLabel, 48, new DeviceTestCallback(this, dev, 2));

        showGroupStatus(dev);
        addRow(UiUtils.formatNumber(dev.getGtin()), "GTIN");
        long serial = dev.getSerial();
        addRow((serial == 0 || serial == -1) ? "0" : UiUtils.formatNumber(serial), "serial");
        addRow(dev.getOdm(), "ODM");
        Object odmSerial = dev.attributes.get("ODM_serial");
        if(odmSerial != null) {
            addRow(odmSerial, "ODM_serial");
        }
        addRow(dev.model, "model");
        addRow(dev.getTagString(), "device_type");
        byte[] mb0 = dev.memoryBank0;
        addRow(mb0 == null ? null : String.format(Locale.US, "%d.%d", (int) (mb0[9] & 0xff), mb0[10] & 0xff), "fw_version");
        byte[] mb0_hw = dev.memoryBank0;
        addRow(mb0_hw == null ? null : String.format(Locale.US, "%d.%d", (int) (mb0_hw[19] & 0xff), mb0_hw[20] & 0xff), "hw_version");
        Object mfr_date = dev.attributes.get("manufacture_date");
        addRow(mfr_date instanceof String ? (String) mfr_date : null, "manufacture_date");

        this.rowY = 48;
        if (dev.hasTag("1")) {
            addActionRow("__dt1", "", 72, new DeviceTestCallback(this, dev, 0));

            addPropertyRow("dt1_rated_duration", null);
            addPropertyRow("dt1_features", null);
            addPropertyRow("dt1_test_result", null);
            addPropertyRow("dt1_battery_charge", null);

            addPropertyRow("dt1_failures", null);
            addPropertyRow("dt1_em_status", null);
            addPropertyRow("dt1_em_mode", null);
            addPropertyRow("dt1_lamp_em_time", null);
            addPropertyRow("dt1_lamp_time", null);
            addPropertyRow("dt1_em_level", null);
            addPropertyRow("dt1_em_level_min", null);
            addPropertyRow("dt1_em_level_max", null);

            addActionRow("__system_data", "", 72, null);
        }

        Object energy_ts = dev.attributes.get("energy_ts");
        addActionRow("energy_ts", energy_ts instanceof Long ? BaseRecord.formatTimestamp(((Long)energy_ts).longValue()) : null, this.rowY, new DeviceTestCallback(this, dev, 1));

        if (dev.hasTag("DEXAL")) {
            this.deviceName = "OSRAM DEXAL";
            addActionRow("__dexal_data", "", 72, null);

            addPropertyRow("lamp_time", "Lamp operation time");
            addPropertyRow("temperature", "Case Temperature, C\u00b0");
            addPropertyRow("temperature_max", "Case Temperature (Max), C\u00b0");
            addPropertyRow("output_power", "Power Consumption");
            addPropertyRow("energy_total", null);
            addPropertyRow("energy_rst", null);
        } else {
            boolean dexaled = dev.hasTag("SR");
            addPropertyRow("energy_total", null);
            if (dexaled) {
                addPropertyRow("energy_rst", null);
            }
            addPropertyRow("output_power", null);
            addPropertyRow("apparent_energy", null);
            addPropertyRow("apparent_power", null);
            addPropertyRow("loadside_energy", null);
            addPropertyRow("loadside_power", null);
            addPropertyRow("system_starts", null);
            addPropertyRow("operating_time", null);
            addPropertyRow("lamp_time", null);

            if (!dexaled) {
                addPropertyRow("temperature", null);
                addPropertyRow("output_power_p", null);
                addPropertyRow("output_current_p", null);
                addPropertyRow("output_current", null);
                addPropertyRow("output_voltage", null);
                addPropertyRow("lamp_starts", null);
                addPropertyRow("lamp_temperature", null);
                addPropertyRow("failure_count", null);
                addPropertyRow("failure_status", null);
                addPropertyRow("lamp_fail_count", null);
                addPropertyRow("lamp_fail_status", null);
            }

            addPropertyRow("input_voltage", null);
            if (dexaled) {
                addPropertyRow("input_current", null);
            }

            if (dev.hasTag("50")) {
                addValueRow("", "_MB1_title", "MB1 OEM extensions (DT50):");

                addPropertyRow("OEM", null);
                addPropertyRow("OEM_GTIN", null);
                addPropertyRow("OEM_serial", null);
                addPropertyRow("nominal_input_power", null);
                addPropertyRow("nominal_light_output", null);
                addPropertyRow("min_dim_power", null);
                addPropertyRow("CRI", null);
                addPropertyRow("CCT", null);
            }

        }
        this.rowY = 56;
        reload(this.device2);
    }

    @Override
    public final void onError(Object obj) {
        setScanning(false);
    }

    @Override
    public final void onStarted() {
    }

    public final void setDetail(DaliDevice device, String key) {
        addActionRow(key, device.attributes.get(key), 32, null);
    }

    public final void showGroupStatus(DaliDevice device) {
        String duplicateInfo;

        int status = device.getStatusCode();
        Unit unit = device.getUnit();
        duplicateInfo = unit != null && unit.online ? device.getBoolean("address_error") ? "CONFLICT" : DaliDevice.statusToString(status) : "N/A (OFFLINE)";
        putRow("groups", "DALI groups", device.getGroupsLabel(), 48, -1, new DeviceTestCallback(this, device, 3));
        putRow("status", "DALI status", duplicateInfo, 48, -1, new DeviceTestCallback(this, device, 4));
    }

    @Override
    public final void onDeviceAdded(DaliDevice device) {
        setScanning(false);
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.subscription != null) {
            this.subscription.cancelIo();
            this.subscription = null;
        }
        if (this.callback != null) {
            this.callback.getClass();
        }
    }

    public final void addPropertyRow(String key, String name) {
        DaliDevice dev = this.device2;
        if (dev == null) {
            return;
        }
        onPropertyChanged(dev, key, dev.attributes.get(key), name);
    }

    public final void changeAddress(int newAddress, DaliDevice dev) {
        if (dev == null) {
            return;
        }
        if (subscription != null) {
            subscription.cancelIo();
        }
        DaliBus bus = dev.bus;
        if (bus == null) {
            return;
        }
        int oldAddress = dev.address;
        DaliDevice swap = bus.findOnlineDevice(newAddress);

        Network2 net = null;
        DaliRequest write = null;
        swapping:
        {
            if (oldAddress != newAddress || newAddress == 255) {
                boolean hasTemp = newAddress != 255 && bus.findOnlineDevice(newAddress) != null;
                int tempAddr = 0;
                if (hasTemp) {
                    while (tempAddr < 64 && bus.findOnlineDevice(tempAddr) != null) {
                        tempAddr++;
                    }
                    if (tempAddr >= 64) {
                        DeviceLog.info("No unused address?! Cannot swap DALI addresses");
                        break swapping;
                    }
                    DeviceLog.info("Select A" + tempAddr + " as temp address for swapping");
                }
                byte addrNew = DaliRequest.addressByte(newAddress);
                byte addrTemp = DaliRequest.addressByte(tempAddr);
                byte addrOld = DaliRequest.addressByte(oldAddress);
                // three address moves: new -> temp, old -> new, temp -> old
                byte[] bArr = {(byte) -93, addrTemp, addrNew, (byte) -128, addrNew, (byte) -128, (byte) -93, addrNew, addrOld, (byte) -128, addrOld, (byte) -128, (byte) -93, addrOld, addrTemp, (byte) -128, addrTemp, (byte) -128};
                write = bus.enqueueRequest(true, new MoveLogCallback(oldAddress, newAddress));

                Unit unit = bus.unit.unit;
                if (unit != null) {
                    net = unit.context;
                }
                FirmwareGrade gatewayGrade = net != null ? net.grade : FirmwareGrade.FirmwareGradeRegular;

                if (gatewayGrade == FirmwareGrade.FirmwareGradeRegular) {
                    if (hasTemp) {
                        write.queueCommand(bArr, 0, 3, 0, 0);
                    }
                    write.queueCommand(bArr, 6, 3, 0, 0);
                    if (hasTemp) {
                        write.queueCommand(bArr, 12, 3, 0, 0);
                    }
                }else{
                    if (hasTemp) {
                        write.queueCommand(bArr, 0, 9, 0, 0);
                    } else {
                        write.queueCommand(bArr, 6, 3, 0, 0);
                    }
                }
            }
        }
        if (write != null) {
            write.enqueueCallback(new MemoryBankCallback(swap, oldAddress, dev, newAddress));
        }
        if (write != null) {
            write.enqueueCallback(new DaliResultHandler(this, dev, 1));
        }
    }

    public final void showMenu(DaliDevice dev) {
        boolean addressable, isConflict, hasOutput;

        DaliBus db = dev.bus;
        if (db == null || !db.isRoleManagerIdle()) {
            return;
        }
        addressable = dev.isAddressable();
        isConflict = dev.getBoolean("address_error");

        hasOutput = this.fixture != null && (this.fixture.mode.getCurrentOutputType() || this.fixture.getOutputConfig() != null);
        AnchoredPopupFragment confirmDisplay = AnchoredPopupFragment.create((Casa) requireActivity(), null);
        if (isConflict && dev.address != -1 && !hasOutput) {
            confirmDisplay.addOptionRow((Casa) requireActivity(), 2131820994, "Remove duplicate addresses", this);
        }
        if (addressable || isConflict) {
            confirmDisplay.addOptionRow((Casa) requireActivity(), 2131820669, "Identify address", this);
            if (!hasOutput) {
                confirmDisplay.addOptionRow((Casa) requireActivity(), 2131820668, "Identify group", this);
                confirmDisplay.addOptionRow((Casa) requireActivity(), R.id.dali_actionChangeAddress, "Change address", this);
                confirmDisplay.addOptionRow((Casa) requireActivity(), 2131821264, "Add to group", this);
                confirmDisplay.addOptionRow((Casa) requireActivity(), 2131821263, "Remove from group", this);
            }

            if (dev.getUnit() != null && dev.getUnit().getFadeTime() != null) {
                confirmDisplay.addOptionRow((Casa) requireActivity(), 2131821031, "SET FADE TIME", this);
            }

            confirmDisplay.addOptionRow((Casa) requireActivity(), 2131820686, "Remove device record", this);
            confirmDisplay.addOptionRow((Casa) requireActivity(), R.id.dali_actionRescanDevice, "Rescan device", this);
            confirmDisplay.showAnchored((Casa) requireActivity(), "DALIDevicePageMenu", null, null);
        }
    }

    public final void showGroupDialog(final DaliDevice dev, final int type, final View view) {
        int mask, highest, addr, mask2;

        if (dev == null) {
            return;
        }
        mask = dev.getGroupMask();

        addr = 0;
        if (mask >= 0) {
            if (type == 1) { // ADD
                mask2 = mask;
                highest = 0;
                while ((mask2 & 1) != 0) {
                    mask2 >>= 1;
                    highest++;
                }
                addr = highest > 15 ? 0 : highest;
            } else {
                mask2 = 15;
                highest = 32768;
                while (highest > 0 && (mask & highest) == 0) {
                    highest >>= 1;
                    mask2--;
                }
                addr = mask2;
            }
        }
        String sub = type == 1 ? "Add to DALI group (0-15)" : type == 0 ? "Remove from DALI group (0-15)" : "Identify group (0-15)";

        UiUtils.showInputDialog((Casa) requireActivity(), type == 1 ? "ADD" : type == 0 ? "REMOVE" : "IDENTIFY",
                null,
                String.valueOf(addr),
                sub,
                new GroupSelectListener(this, type, dev, view));
    }

    public final void reload(DaliDevice dev) {
        for (Object[] row : (ArrayList<Object[]>) copyRows()) {
            updateRowFlags(row, false);
        }
        scheduleRefresh();
        if (dev != null && dev.isAddressable()) {
            DaliRequest write = requestStatus(dev);
            if (write == null) {
                return;
            }
            write.enqueue(new DaliResultHandler(this, dev, 0));
            return;
        }
        addRow(null, "address");
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == 2131820686) {
            DaliDevice dev = this.device2;
            if (dev != null) {
                DaliBus bus = dev.bus;
                if (bus != null) {
                    bus.devicesByKey.remove(dev.name);
                }
                this.device2.remove();
            }
            return;
        }
        if (id == 2131820994) {
            DaliDevice dev = this.device2;
            if (dev.address != 255) {
                changeAddress(255, dev);
                return;
            }
        }
        if (id == 2131820669) {
            DaliDevice dev = this.device2;
            dev.bus.sendCommand(DaliRequest.addressByte(dev.address));
            return;
        }
        if (id == 2131820668) {
            showGroupDialog(this.device2, 2, v);
            return;
        }
        if (id == R.id.dali_actionRescanDevice) {
            reload(this.device2);
            return;
        }
        if (v.getId() == R.id.dali_actionChangeAddress) {
            DaliDevice dev = this.device2;
            if (dev != null) {
                UiUtils.showInputDialog((Casa) requireActivity(), "ChangeAddress",
                        "255",
                        String.valueOf(dev.address), "New DALI address 0-63 or 255 (Reset) to remove short-address.",
                        new TaskDispatcher(this, dev, v, 6));
            }
            return;
        }
        if (id == 2131821264) {
            showGroupDialog(this.device2, 1, v);
            return;
        }
        if (id == 2131821263) {
            showGroupDialog(this.device2, 0, v);
            return;
        }
        if (id == 2131821031) {
            DaliDevice dev = this.device2;
            int address = dev.address;
            DaliBus bus = dev.bus;
            UiUtils.showInputDialog((Casa) requireActivity(), "SetFadeTime", "1", String.valueOf(1),
                    "Set FADE TIME (0..15) for\n 0, 0.7s, 1s, 1.4s, 2s, 2.8s, 4s, etc.", new FadeTimeListener(this, address, bus));
            return;
        }
        super.onClick(v);
    }

    public final DaliRequest requestStatus(DaliDevice dev) {
        if (dev == null) {
            return null;
        }
        DaliBus db = dev.bus;
        if (db == null || !db.isRoleManagerIdle()) {
            return null;
        }

        addValueRow("?", "status", null);
        refreshRow("status");
        addValueRow("?", "groups", null);
        refreshRow("groups");

        DaliRequest write = db.enqueueRequest(true, new DaliResultHandler(this, dev, 2));
        write.queryStatus(dev.address, true, false);
        if (dev.hasTag("1")) {
            DaliRequest levels = db.enqueueRequest(true, null);
            levels.queryLevels(dev.address, dev);

            levels.enqueue(new DaliResultHandler(this, dev, 3));
            return levels;
        }
        return write;
    }


    @Override
    public final void onPropertyChanged(DaliDevice dev, String k, Object obj, String key) {
        if (k == null || dev == null || this.device2 != dev) {
            return;
        }
        DeviceLog.debug("dataUpdate: " + k + " = " + obj);
        byte[] bArr = UiUtils.bytes;
        if (k.equals("noaddr")) {
            addValueRow(null, "address", null);
            return;
        }
        if (k.equals("status")) {
            String str2 = "-";
            if (dev.getBoolean("address_error")) {
                str2 = "CONFLICT";
            } else if (dev.status != null) {
                str2 = DaliDevice.statusToString(dev.getStatusCode());
            } else if (dev.isAddressable()) {
                if (dev.getBoolean("offline") && dev.getSerial() != 0) {
                    str2 = "OFFLINE";
                }
            }
            else {
                str2 = "N/A";
            }
            addValueRow(str2, "status", null);
        } else if (k.equals("err")) {
            // errors are not shown as a row
            return;
        } else {
            Number number = null;
            String str3 = null;
            if (obj == null) {
                str3 = "-";
            } else if (obj instanceof String) {
                str3 = (String) obj;
            } else if (obj instanceof Number) {
                number = (Number) obj;
            }
            double dStr = number != null ? number.doubleValue() : 0.0;
            long value_c = number != null ? number.longValue() : 0;
            String str4 = str3;
            if (str3 == null) {
                if (k.equals("energy_total") || k.equals("loadside_energy")) {
                    str4 = String.format(Locale.US, "%.2f kWh", (Double) (dStr/1000));
                } else if (k.equals("apparent_energy")) {
                    str4 = String.format(Locale.US, "%.2f kWAh", (Double) (dStr/1000));
                } else if (k.equals("energy_rst")) {
                    str4 = String.format(Locale.US, "%.3f Wh", (Double) (dStr));
                } else if (k.endsWith("lamp_time") || k.endsWith("operating_time")) {
                    if (value_c <= 0 || value_c >= 4294967294L) {
                        str4 = "n/a";
                    } else {
                        str4 = String.format(Locale.US, "%d:%02d hours", (Long) (((value_c / 60) / 60)), (Long) ((value_c / 60) % 60));
                    }
                } else if (k.equals("LUM_RatedUsefulLife")) {
                    str4 = value_c + " hours";
                } else if (k.endsWith("_power")) {
                    str4 = String.format(Locale.US, "%.1f W", (Double) (dStr));
                } else if (k.endsWith("_voltage")) {
                    str4 = String.format(Locale.US, "%.1f V", (Double) (dStr));
                } else if (k.endsWith("_current")) {
                    str4 = String.format(Locale.US, "%.0f mA", (Double) (dStr*1000));
                } else if (k.endsWith("_p")) {
                    str4 = String.format(Locale.US, "%.1f%%", (Double) (100*dStr));
                } else if (k.endsWith("_ts")) {
                    str4 = BaseRecord.formatTimestamp(value_c);
                } else if (k.equals("failure_status")) {
                    str4 = UiUtils.padLong(value_c, 6, '\u0000');
                } else if (k.equals("lamp_fail_status")) {
                    str4 = UiUtils.padLong(value_c, 5, '\u0000');
                } else if (k.equals("temperature") || k.equals("temperature_max") || k.equals("lamp_temperature")) {
                    if (dStr < -60 || dStr > 200) {
                        str4 = "?";
                    } else {
                        str4 = String.format(Locale.US, "%.0f C\u00b0", (Double) (dStr));
                    }
                }
            }
            if (str4 == null) {
                str4 = String.valueOf(obj);
            }
            putRow(k, key == null ? StringLabels.describeKey(k) : key, str4, this.rowY, -1, null);
        }

    }

    @Override
    public final void onDeviceRemoved(DaliDevice device) {
        setScanning(false);
    }

    private void superOnClick(View view) {
        super.onClick(view);
    }

}
