/*
 * Shows a unit's DALI bus as rows of a detail page and keeps them current as the page's
 * DaliListener. addBasicRows builds the fixed rows and may start a first scan. Bus and scanner
 * callbacks funnel into onPropertySet and onPropertyChanged, which put one row per device keyed by
 * its device name. onError ends a scan, drops devices beyond the scanned range and stamps the scan
 * time. Options from showDetailsMenu come back through onClick as bus commands or an address scan,
 * whose progress arrives as map events in onMapChanged. releaseUnit detaches the page and clears
 * unit, after which the callbacks that build rows return early.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.view.View;

import app.ble.PacketSender;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.log.DeviceLog;
import app.log.SoftInputDialogFragment;
import app.dali.DaliBus;
import app.dali.DaliDevice;
import app.dali.DaliGateway;
import app.dali.DaliListener;
import app.dali.DaliScanner;
import listeners.FadeTimeListener;
import text.StringFormat;
import app.model.BaseRecord;
import app.model.FirmwareGrade;
import app.model.Fixture;
import app.model.MacAddress;
import app.model.Unit;
import app.model.UnitDetails;
import tasks.ActionFilter;
import app.vnode.NodeController;
import app.vnode.NodeState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class DaliScanPage extends UnitInfoPage implements DaliListener {
   /**
    * Address of the device last shown in the "Scan DALI" row; 255 is the value written back before
    * each scan and page build.
    */
   public int scanAddress;
   /**
    * Scanner made by startScan with this page as its listener; releaseUnit and startAddressScan
    * abort its I/O, and onError only reacts to this instance.
    */
   public DaliScanner scanProcess;
   /**
    * When true, releaseUnit leaves the scanner running and openDeviceDetails does not abort it.
    */
   public boolean scanning2;
   /**
    * Row count taken after the unit address and device rows; passed to putRow with the
    * unaddressed-gear and address-conflict rows.
    */
   public int itemCount;
   public Unit unit;
   /**
    * Set in addBasicRows, when the unit has a bus, to whether the unit's mode is a legacy unit; it
    * narrows startScan to one address, drops the group list from device titles and hides the menu
    * options guarded by a hosted check.
    */
   public boolean isController;
   /**
    * Address-scan dialog from startAddressScan; while it is set, onMapChanged writes progress into
    * it.
    */
   public SoftInputDialogFragment scanDialog;
   /**
    * DALI address of the unit's virtual node, taken in addBasicRows; startScan limits a controller
    * scan to it when it lies within 0..63.
    */
   public int deviceIndex;
   /**
    * Base text of the scan dialog; each progress line is appended to it afresh, so a new line
    * replaces the last one rather than piling up.
    */
   public String dialogMessage;
   /**
    * Cleared when an address scan is sent and set once onMapChanged sees an event from this unit.
    */
   public boolean scanStarted;

   @Override
   public final void addBasicRows() {
      boolean controller = true;
      // Rows from an earlier build are cleared first, including the DALI.A address rows, and the
      // scan tracker goes back to 255.
      this.resetSerialAddressing(true);
      this.scanAddress = 255;
      Unit unit = this.unit;
      MacAddress address;
      // The unit's own address is preferred; the page's device address is used only when there is
      // no unit.
      if(unit != null) {
         address = unit.address;
      } else {
         address = this.device.getAddress2();
      }

      // One callback instance serves both the address row and the DALI Configuration row.
      PageStateCallback rowCallback = new PageStateCallback(this, 0);
      NodeState node = null;
      this.putRow("address", "Unit Address", address != null ? address.toHexString() : null, 0, -1, rowCallback);
      this.addDeviceRows();
      // Recorded before any bus-dependent row is added, so it counts only the rows built so far.
      this.itemCount = this.rows.size();
      DaliBus bus;
      if(this.unit == null) {
         bus = null;
      } else {
         bus = this.unit.getDaliBus();
      }

      // Without a unit or a bus the page stops here with only the address and device rows.
      if(bus != null && this.unit != null) {
         Fixture mode = this.unit.mode;
         if(mode == null || !mode.isLegacyUnit()) {
            controller = false;
         }

         this.isController = controller;
         NodeController host;
         // Only a legacy-unit controller looks up its virtual node host; if no node is found,
         // deviceIndex keeps its earlier value and no host rows are added.
         if(controller && this.unit != null) {
            host = this.unit.getVirtualNodeHost();
         } else {
            host = null;
         }

         if(host != null) {
            node = host.getNode(this.unit);
         }

         if(node != null) {
            this.deviceIndex = node.daliAddress;
            Unit hostUnit = host.unit;
            String hostLabel;
            if(hostUnit != null) {
               // For a host named Hall with deviceId 12 this gives "Hall (ID 12)".
               hostLabel = hostUnit.name() + " (ID " + hostUnit.deviceId + ")";
            } else {
               hostLabel = "-";
            }

            this.addValueRow(hostLabel, "vnode_host", "DALI Controller");
            this.addValueRow(node.addressLabel() + " (" + NodeState.typeLabel(node.type) + ")", "vnode_addr", "DALI Device");
         }

         if(mode != null && mode.isDaliDevice()) {
            // A count of zero, including a missing setting, shows as "?".
            int deviceCount = this.unit.getIntSetting("license.devn", 0);
            this.putRow("dc_controlledDevices", ((Casa)this.requireActivity()).getString(2131820934), deviceCount > 0 ? AddressFormat.format("", deviceCount) : "?", 0, -1, null);
         }

         Network2 network = this.unit.context;
         if(network != null) {
            // Passes the page to the unit's network; releaseUnit later calls removeListener on
            // that same network.
            network.dispatchEvent(this);
         }

         // The configuration row is added when the bus is idle, or when it is busy but the network
         // dispatcher has a handle; the scan action needs an idle bus.
         boolean idle = bus.isRoleManagerIdle();
         if(!idle) {
            Unit current = this.unit;
            if(current != null && current.context.dispatcher.handle != null) {
               this.putRow("dali_config_actions", "DALI Configuration", "", 66, -1, rowCallback);
            }
         } else {
            this.putRow("dali_config_actions", "DALI Configuration", "", 66, -1, rowCallback);
         }

         if(idle) {
            this.addActionRow("Scan DALI", "", 2, new PageStateCallback(this, 1));
         }

         // Known devices are listed first; a bus with none gets a scan at once, which startScan
         // still runs only on an idle bus.
         this.refreshDeviceList();
         if(bus.devicesByKey.size() == 0) {
            this.startScan(bus);
         }
      }

   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // Detaches the scanner and network listener and syncs the unit's details before the page
      // goes away.
      this.releaseUnit();
   }

   @Override
   public final void onError(Object source) {
      // Only an error from this page's own scanner, while a unit is held, ends the scan; errors
      // from other sources are ignored.
      if(source == this.scanProcess && source != null && this.unit != null) {
         this.setScanning(false);
         // Online devices above the scanned limit leave both the bus and the list: with
         // addressLimit 10, a device at address 11 is removed.
         int lastAddress = this.scanProcess.addressLimit;
         boolean pending = this.listPending;
         // listPending is held true while rows change and restored afterwards, and a single
         // refresh is then scheduled.
         this.listPending = true;
         this.removeDevices(lastAddress + 1, true);
         this.resetSerialAddressing(true);
         this.refreshDeviceList();
         BaseRecord record = this.unit.getDaliBus();
         if(record != null) {
            // The scan time is stored on the bus both as epoch milliseconds and as formatted text.
            long now = System.currentTimeMillis();
            record.setAttribute(now, "_scan_ts");
            record.setAttribute(BaseRecord.formatTimestamp(now), "_scan_time");
         }

         this.listPending = pending;
         this.scheduleRefresh();
      }

   }

   @Override
   public final void onMemoryBankRead(DaliDevice device, int bank, byte[] data) {
      if(device == null) {
         return;
      }

      // Only bank 0 is used to identify the device; any other bank is just written to the device
      // object.
      if(bank != 0) {
         device.writeMemoryBank(bank, data);
         return;
      }

      DaliDevice identified = DaliBus.updateIdentity(device, false, data, this);
      // When the identity lookup yields a different device object, the old one's row gets a last
      // status update and the new one takes over its status before the model is reported.
      if(identified != device) {
         this.onPropertySet(device, "status", device.getStatusCode());
         identified.setStatus(device.status);
         device = identified;
      }

      this.onPropertySet(device, "model", device.model);
   }

   @Override
   public final void onPropertyChanged(DaliDevice device, String key, Object value, String extra) {
      DeviceLog.debug("dataUpdate: " + key + " = " + value);
      if(key == null || device == null) {
         return;
      }

      // Replies to requests queued before the page released its unit still name the page as their
      // listener; without a unit they change nothing, as in the page's other bus callbacks.
      if(this.unit == null) {
         return;
      }

      byte[] buffer = UiUtils.buffer;
      // The two bus-wide keys are handled before the per-device checks, so they act even for a
      // device with no serial or status.
      if(key.equals("unaddressed_gear")) {
         this.updateUnaddressedGear(device.bus);
         return;
      }

      if(key.equals("address_conflicts")) {
         this.putRow("address_conflicts", PayloadHolder.describeKey("address_conflicts"), "-", 8, this.itemCount, new PageStateCallback(this, 2));
         return;
      }

      // A device with neither a serial nor a status has nothing to show yet.
      if(device.getSerial() == 0L && device.status == null) {
         return;
      }

      // Only these keys rebuild the device row; "err" adds an error row while the bus is idle, and
      // every other key is ignored.
      if(!key.equals("status") && !key.equals("address") && !key.equals("model") && !key.equals("device_type") && !key.equals("dt1_rated_duration") && !key.equals("serial") && !key.equals("groups") && !key.equals("ODM")) {
         if(key.equals("err")) {
            if(!device.bus.isRoleManagerIdle()) {
               return;
            }

            this.addValueRow(value, "err", "DALI Read Error, address");
         }

         return;
      }

      String title;
      // The group list appears only for a device in at least one group, on a page that is neither
      // a controller nor a DALI-device unit.
      if(device.getGroupMask() > 0 && !this.isController && (this.unit.mode == null || !this.unit.mode.isDaliDevice())) {
         title = "DALI " + device.getAddressLabel() + " [" + device.getGroupsLabel() + "]: " + device.getDisplayName();
      } else {
         title = StringFormat.concat("DALI ", device.getAddressLabel(), ": ", device.getDisplayName());
      }

      Object status;
      // Status precedence: an address conflict, then the reported status, then OFFLINE for an
      // addressable offline device with a serial, "-" for other addressable devices and "N/A" for
      // the rest.
      if(device.getBoolean("address_error")) {
         status = "CONFLICT";
      } else {
         status = device.status;
         if(status == null) {
            if(device.isAddressable()) {
               if(device.getBoolean("offline") && device.getSerial() != 0L) {
                  status = "OFFLINE";
               } else {
                  status = "-";
               }
            } else {
               status = "N/A";
            }
         }
      }

      // For tag 1 devices the rated duration goes into the title: 90 gives " [EM:90min]", while
      // zero or a non-numeric value gives " [EM]".
      if(device.hasTag("1")) {
         Object duration = device.attributes.get("dt1_rated_duration");
         long minutes = 0L;

         try {
            minutes = UiUtils.parseNumber(duration);
         } catch (NumberFormatException e) {
            // a non-numeric duration counts as unknown
         }

         if(minutes > 0L) {
            title = title + " [EM:" + minutes + "min]";
         } else {
            title = title.concat(" [EM]");
         }
      }

      if(device.hasTag("52")) {
         title = StringFormat.append(title, " [D4i]");
      }

      // A title over 50 characters gets the status on a second line of the label.
      String label = title.length() > 50 ? title + "\n[STATUS:" + UiUtils.formatStatus(status) + "]" : title;
      BooleanCallback2 callback = new BooleanCallback2(this, device, 1);
      // Keyed by deviceName, so each update replaces the device's previous row.
      this.putRow(device.deviceName, label, status, 2, -1, callback);
   }

   @Override
   public final void onPropertySet(DaliDevice device, String key, Object value) {
      // While scanning, the "Scan DALI" row follows the addressable device just reported, e.g.
      // "A7" for address 7, and is rewritten only when the address changes.
      if(device != null && this.scanning && device.isAddressable()) {
         int address = device.address;
         if(address != this.scanAddress) {
            this.scanAddress = address;
            this.putRow("Scan DALI", null, "A" + this.scanAddress, 64, -1, null);
         }
      }

      // Every call, scanning or not, also goes through onPropertyChanged to build the device row.
      this.onPropertyChanged(device, key, value, null);
   }

   @Override
   public final void onStarted() {
   }

   public final void showDetailsMenu() {
      Unit unit = this.unit;
      if(unit == null) {
         return;
      }

      DaliBus bus = unit.getDaliBus();
      Network2 network = this.unit.context;
      // The menu is shown only for an idle bus on a known network; otherwise nothing happens.
      if(bus != null && bus.isRoleManagerIdle() && network != null) {
         boolean extended = network.grade == FirmwareGrade.FirmwareGradeExtended;
         // A unit is hosted when it is a controller or has a virtual host; hosted units get none
         // of the options guarded by the hosted checks below.
         boolean hosted = this.isController || this.unit.getVirtualHost() != null;
         DaliGateway gateway = this.unit.getDaliGateway();
         AnchoredPopupFragment menu = AnchoredPopupFragment.create((Casa)this.requireActivity(), null);
         // Each option's id is dispatched in onClick, with this page as the click listener.
         menu.addOption((Casa)this.requireActivity(), 2131820991, this);
         if(gateway != null) {
            // The fade-time option appears only when the unit has a DALI gateway.
            menu.addOptionRow((Casa)this.requireActivity(), 2131821031, "SET FADE TIME [DALI GW]", this);
         }

         if(extended && !hosted) {
            menu.addOption((Casa)this.requireActivity(), 2131820992, this);
            menu.addOption((Casa)this.requireActivity(), 2131820990, this);
         }

         if(!hosted) {
            menu.addOption((Casa)this.requireActivity(), 2131820995, this);
            menu.addOption((Casa)this.requireActivity(), 2131820994, this);
         }

         if(extended && !hosted) {
            menu.addOption((Casa)this.requireActivity(), 2131820993, this);
         }

         menu.addOption((Casa)this.requireActivity(), 2131820989, this);
         menu.addOption((Casa)this.requireActivity(), 2131820996, this);
         menu.showAnchored((Casa)this.requireActivity(), "DiagnosticMenu", null, null);
      }

   }

   @Override
   public final void onStop() {
      super.onStop();
      // Leaving the screen clears the scanning state; the scanner itself is left to releaseUnit.
      this.setScanning(false);
   }

   @Override
   public final void onClick(View view) {
      // Back releases the unit before the base class handles the click, so the scanner and
      // listeners are detached first.
      if(view.getTag() == "back") {
         this.releaseUnit();
         super.onClick(view);
         return;
      }

      Unit unit = this.unit;
      DaliBus bus;
      // The bus is looked up once; most branches below do nothing without it.
      if(unit != null) {
         bus = unit.getDaliBus();
      } else {
         bus = null;
      }

      if(view.getId() == 2131820991) {
         if(bus != null) {
            bus.sendReset((byte)-1);
         }

      } else if(view.getId() == 2131821031) {
         if(bus != null) {
            // The input dialog starts at 1, and FadeTimeListener receives the entry together with
            // the bus.
            UiUtils.showInputDialog((Casa)this.requireActivity(), "SetFadeTime", "1", String.valueOf(1), "Set FADE TIME (0..15) for\n 0, 0.7s, 1s, 1.4s, 2s, 2.8s, 4s, etc.", new FadeTimeListener(this, -1, bus));
         }

      } else if(view.getId() == 2131820992) {
         if(bus != null) {
            // Sends the address scan with 255 and keeps the current device rows.
            this.startAddressScan(bus, 255);
         }

      } else if(view.getId() == 2131820995) {
         if(bus != null) {
            bus.sendExecControl((byte)-1, (byte)32, -1);
         }

      } else if(view.getId() == 2131820994) {
         if(bus != null) {
            bus.sendExecControl((byte)-1, (byte)-128, 255);
            // A PageTask5 runs 300 ms after the command.
            UiUtils.runDelayed(300, (Casa)this.requireActivity(), new PageTask5(this, 0));
         }

      } else if(view.getId() == 2131820993) {
         if(bus != null) {
            // Address 0 also clears the address rows and all known devices before the command is
            // sent.
            this.startAddressScan(bus, 0);
         }

      } else if(view.getId() == 2131820990) {
         // Sends command 62 with an empty payload, up to 4 retries and no acknowledgement;
         // CommandCallback 5 gets the outcome.
         PacketSender sender = new PacketSender(this.unit);
         CommandCallback callback = new CommandCallback(5, this);
         sender.payload = new byte[0];
         sender.command = 62;
         sender.callback = callback;
         sender.delay = 0;
         sender.retries = 4;
         sender.acknowledge = false;
         sender.send();
      } else if(view.getId() == 2131820989) {
         // Clears the address rows and every known device, then empties the details cache and
         // marks it for write and commit before syncing.
         this.resetSerialAddressing(true);
         this.removeDevices(0, false);
         UnitDetails details = this.unit.getDetails();
         details.cache.clear();
         details.pendingWrite = true;
         details.pendingCommit = true;
         details.syncChanges();
      } else if(view.getId() == 2131820996) {
         DaliBus currentBus = this.unit.getDaliBus();
         // The full scan is offered only on an idle bus, and only goes ahead once the user
         // confirms the dialog.
         if(currentBus != null && currentBus.isRoleManagerIdle()) {
            UiUtils.showConfirmDialog((Casa)this.requireActivity(), "DALIscan", "DALI scan", "Full scan of DALI devices will be performed.\n\nAll addressed devices on the DALI interface will be detected and all supported standard and vendor-specific details read.\n\nIt takes some time to complete.\nThe Details view can be closed.", 2131820677, new DialogClickListener5(this, 0), 2131820676, null);
         }

      } else {
         super.onClick(view);
      }
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(super.toString());
      builder.append('{');
      Unit unit = this.unit;
      String name;
      if(unit != null) {
         name = unit.name();
      } else {
         name = "null";
      }

      return StringFormat.appendTo(builder, name, "} ");
   }

   public final void updateUnaddressedGear(DaliBus bus) {
      if(bus == null) {
         return;
      }

      boolean unaddressed = bus.getBoolean("unaddressed_gear");
      // The row exists only while the bus flag is set; clearing the flag removes it.
      if(!unaddressed) {
         this.removeRow("unaddressed_gear");
      } else {
         String text = UiUtils.getText((Casa)this.requireActivity(), unaddressed ? 2131820719 : 2131820676);
         this.putRow("unaddressed_gear", PayloadHolder.describeKey("unaddressed_gear"), text, 8, this.itemCount, null);
      }

   }

   public final void removeDevices(int fromAddress, boolean onlineOnly) {
      Unit unit = this.unit;
      if(unit == null) {
         return;
      }

      DaliBus bus = unit.getDaliBus();
      if(bus == null) {
         return;
      }

      // Entries are removed from the bus's own device map, not just from the page's rows.
      HashMap devices = bus.devicesByKey;
      Iterator iterator = bus.getOnlineDevices().iterator();

      while(iterator.hasNext()) {
         DaliDevice device = (DaliDevice)iterator.next();
         // Online devices at or above fromAddress are removed; fromAddress 0 removes every online
         // device.
         if(device.address >= fromAddress) {
            devices.remove(device.name);
            this.removeRow(device.deviceName);
         }
      }

      // Unless onlineOnly is set, every addressed device is removed as well, whatever its address.
      if(!onlineOnly) {
         for(DaliDevice device : (ArrayList<DaliDevice>)bus.getAddressedDevices()) {
            if(device != null) {
               devices.remove(device.name);
            }

            this.removeRow(device.deviceName);
         }
      }

   }

   public final void startAddressScan(DaliBus bus, int address) {
      DaliScanner scanner = this.scanProcess;
      // A running scan's I/O is aborted before the address command is sent.
      if(scanner != null) {
         scanner.abortIo();
      }

      // Address 0 starts from an empty list: address rows and all known devices are removed.
      if(address == 0) {
         this.resetSerialAddressing(true);
         this.removeDevices(0, false);
      }

      byte value = (byte)address;
      // The address byte appears twice in the command; 255 is sent as the byte -1.
      byte[] command = new byte[]{-45, value, -45, value};
      bus.enqueueRequest(false, null).send(command, 0, 2, 0, 0);
      this.dialogMessage = UiUtils.getText((Casa)this.requireActivity(), 2131820988);
      this.scanStarted = false;
      // onMapChanged fills this dialog with progress; scanStarted stays false until the first
      // event from the unit arrives.
      this.scanDialog = UiUtils.showDialog((Casa)this.requireActivity(), "DALIscan", -1, 2131820988, 2131820677, new DialogClickListener5(this, 1), -1, null);
      Casa casa = this.unit.getCasa();
      PageTask5 task = new PageTask5(this, 1);
      // A PageTask5 follows after 10 s on firmware below 10324 and after 20 s otherwise.
      UiUtils.runDelayed(this.unit.firmware < 10324 ? 10000 : 20000, casa, task);
   }

   public final void refreshDeviceList() {
      Unit unit = this.unit;
      if(unit == null) {
         return;
      }

      DaliBus bus = unit.getDaliBus();
      // The unaddressed-gear row is updated even when the bus has no devices.
      this.updateUnaddressedGear(bus);
      if(bus != null && bus.devicesByKey.size() != 0) {
         boolean pending = this.listPending;
         this.listPending = true;
         // Each online device's status is re-reported through onPropertySet, which rebuilds its
         // row.
         for(DaliDevice device : (ArrayList<DaliDevice>)bus.getOnlineDevices()) {
            this.onPropertySet(device, "status", device.status);
         }

         // Addressed devices get a row keyed by serial label and address; its value is "N/A" above
         // 63, "MISSING" when some online device holds that address, and "OFFLINE" when none does.
         for(DaliDevice device : (ArrayList<DaliDevice>)bus.getAddressedDevices()) {
            int address = device.address;
            DaliDevice online = device.bus.findOnlineDevice(address);
            String serial = device.getSerialText();
            this.putRow(device.getSerialLabel() + ":" + address, StringFormat.surround("DALI device {", serial, "}"), address > 63 ? "N/A" : StringFormat.join(online != null ? "MISSING" : "OFFLINE", " ", device.getAddressLabel()), 0, -1, new BooleanCallback2(this, device, 0));
         }

         this.listPending = pending;
         this.scheduleRefresh();
      }
   }

   public final void openDeviceDetails(DaliDevice device) {
      // The running scan is aborted only when the bus is idle, scanning2 is false and the device
      // has a tag string; every other case just logs and leaves the scan alone.
      if(this.scanProcess != null) {
         Unit unit = this.unit;
         if(unit != null && unit.getDaliBus() != null && this.unit.getDaliBus().isRoleManagerIdle()) {
            if(!this.scanning2 && device.getTagString() != null) {
               this.scanProcess.abortIo();
            } else {
               DeviceLog.info("Opening DALIDevicePage with scanning process running at the same time");
            }
         } else {
            DeviceLog.info("Opening DALIDevicePage view in the offline mode");
         }
      } else {
         DeviceLog.info("Opening DALIDevicePage view in the offline mode");
      }

      // The details page opens in every case and receives the device, its unit and that unit's
      // device.
      DaliDevicePage page = (DaliDevicePage)UI.openPage((Casa)this.requireActivity(), "DALIDevicePage", DaliDevicePage.class, true, true, this.parentScreen, null, null);
      Casa casa = (Casa)this.requireActivity();
      ActionFilter filter = new ActionFilter(0);
      page.device2 = device;
      Unit deviceUnit = device.getUnit();
      page.init(casa, deviceUnit.getDevice());
      page.fixture = deviceUnit;
      page.deviceName = "DALI details";
      page.rowY = 0;
      page.callback = filter;
   }

   public final void startScan(DaliBus bus) {
      // Nothing starts on a missing or busy bus; each call replaces scanProcess with a new
      // scanner.
      if(bus != null && bus.isRoleManagerIdle()) {
         this.scanAddress = 255;
         DaliScanner scanner = new DaliScanner(bus);
         this.scanProcess = scanner;
         scanner.listener = this;
         scanner.ready = true;
         if(this.isController) {
            // a virtual node only scans its own DALI address
            int index = this.deviceIndex;
            // deviceIndex 5 gives minAddress 5, maxAddress 6 and addressLimit 5, and onError later
            // drops online devices above that limit; an index outside 0..63 leaves the range at
            // the scanner's defaults.
            if(index >= 0 && index <= 63) {
               scanner.addressLimit = index;
               scanner.maxAddress = index + 1;
               scanner.minAddress = index;
            }

            scanner.started = true;
            scanner.maxRetries = 1;
         } else if(this.unit.getDaliGateway() != null) {
            DaliScanner current = this.scanProcess;
            current.maxAddress = 64;
            current.skipSecondPass = true;
            current.verbose = true;
         } else if(this.unit.mode != null && this.unit.mode.isDaliDevice()) {
            DaliScanner current = this.scanProcess;
            current.maxAddress = 64;
            current.verbose = true;
         }

         // The scanning state is set before begin, so onPropertySet tracks addresses from the
         // first reported device.
         this.setScanning(true);
         this.scanProcess.begin(bus);
      }
   }

   public final void releaseUnit() {
      DaliScanner scanner = this.scanProcess;
      // The scanner's I/O is aborted unless scanning2 is set.
      if(scanner != null && !this.scanning2) {
         scanner.abortIo();
      }
      // The page stops listening to its scanner (startScan and the full scan set it); a full scan
      // goes on without it.
      if(scanner != null) {
         scanner.listener = null;
      }

      Unit unit = this.unit;
      if(unit != null) {
         Network2 network = unit.context;
         if(network != null) {
            network.removeListener(this);
         }

         // Details are synced while the unit is still held; afterwards unit is null and the
         // callbacks that build rows return early.
         this.unit.getDetails().syncChanges();
         this.unit = null;
      }

      // Runs even when no unit was held.
      this.setScanning(false);
   }

   public final void resetSerialAddressing(boolean includeAddresses) {
      // SERIAL. rows and the unaddressed-gear row are always removed; DALI.A rows only when
      // includeAddresses is true.
      this.removeRowsWithPrefix("SERIAL.");
      if(includeAddresses) {
         this.removeRowsWithPrefix("DALI.A");
      }

      this.removeRow("unaddressed_gear");
   }

   @Override
   public final void onMapChanged(Map event) {
      if(event == null) {
         return;
      }

      Object[] args = new Object[4];
      int unitId = (int)UiUtils.parseNumber(event.get("unit"));
      int type = (int)UiUtils.parseNumber(event.get("event"));
      int value = (int)UiUtils.parseNumber(event.get("value"));
      Object data = event.getOrDefault("data", "");
      UiUtils.logValue(data.toString());
      args[0] = unitId;
      args[1] = type;
      args[2] = value;
      args[3] = data;
      // The event type is logged in hex, so type 19 appears as x13.
      DeviceLog.info(String.format(Locale.US, "DALI Event: from %d type:x%02x value:%d data:%s", args));
      SoftInputDialogFragment dialog = this.scanDialog;
      if(dialog != null) {
         Unit unit = this.unit;
         // Only events from this page's own unit touch the dialog, and only while scanDialog is
         // set.
         if(unit != null && unitId == unit.deviceId && dialog != null) {
            this.scanStarted = true;
            // 3 starts the scan, 19 and 35 report an address, 51 reports the result
            if(type != 3) {
               if(type != 19 && type != 35) {
                  if(type == 51) {
                     // A negative result shows ERROR; any other result is shown, and a positive
                     // one starts a normal scan of the bus, while 0 does not.
                     if(value < 0) {
                        dialog.setMessage(this.dialogMessage + "\n\nERROR");
                     } else {
                        String result = UiUtils.getFormatted((Casa)this.requireActivity(), 2131821079, value);
                        this.scanDialog.setMessage(this.dialogMessage + "\n\n" + result);
                        if(value > 0) {
                           this.startScan(this.unit.getDaliBus());
                        }
                     }
                  }
               } else if(value >= 0 && value < 64) {
                  dialog.setMessage(this.dialogMessage + "\n\nA" + value);
               }
            } else {
               dialog.setMessage(this.dialogMessage + "\n\nSTART [0/64]");
            }
         }
      }
   }

   @Override
   public final void onDeviceAdded(DaliDevice device) {
      // A newly added device ends the scanning state.
      this.setScanning(false);
      Unit unit = this.unit;
      Fixture mode;
      String typeName;
      if(unit != null && (mode = unit.mode) != null) {
         typeName = mode.mode;
      } else {
         typeName = null;
      }

      // Only for units whose mode name starts with "DALI": the device's address label is reported
      // as an "err" property, which becomes an error row while the bus is idle if the device has a
      // serial or status, and the scan row shows the last tracked address.
      if(typeName != null && typeName.startsWith("DALI")) {
         this.onPropertySet(device, "err", device.getAddressLabel());
         this.putRow("Scan DALI", null, device.isAddressable() ? "A" + this.scanAddress : "", 256, -1, null);
      }
   }
}
