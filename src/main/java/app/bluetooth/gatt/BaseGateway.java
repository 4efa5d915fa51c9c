/*
 * Ties one Bluetooth GATT connection to the addressed units of a network and drives it. Per-unit
 * value changes are merged into the shared pending list, and an update task is posted on the
 * connector's background handler at most every 125 ms. The periodic onUpdate checks the network's
 * gateway connection: it detaches connections stuck for 15 s and enqueues the state-notify step
 * once the connection is closed. It then calls the subclass hooks onPoll and onFlush and refreshes
 * unit online state. onDetach and reset tear the link down and clear notifySent, configuration and
 * connectionPhase, while subclasses supply the protocol hooks.
 */
package app.bluetooth.gatt;



import model.Network2;
import app.model.Scene;
import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import app.actions.TaggedDispatcher;
import app.ble.SecureConnection;
import app.bluetooth.commands.NetworkConfiguration;
import app.device.DeviceController;
import app.device.Device;
import app.device.PendingChange;
import app.flow.GattEvent;
import app.log.DeviceLog;
import app.log.DisplayUtils;
import app.log.VarIntDataInput;
import app.model.ThrottledUpdater;
import app.model.Bits128;
import app.model.DateTimeSchedule;
import app.model.DateType;
import app.model.FirmwareGrade;
import app.model.KeyRole;
import app.model.TimeType;
import app.model.Unit;
import app.touch.PickerUpdateTask;
import app.ui.TaskRunnable;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.util.UiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseGateway extends DeviceController {
  /**
   * connectionPhase is set here to 1 when the network is unusable, to 3 when the central state is
   * 0, and to 4 once the state-notify step is enqueued. notifySent stays true until onDetach or
   * reset, so that step is enqueued once per connection.
   */
  public final BtDeviceConnection device; public final BluetoothConnector connector; public NetworkConfiguration configuration; public GattStepTask notifyTask; public BluetoothGattCharacteristic notifyCharacteristic; public long lastPostTime; public boolean stopped, scheduled, notifySent, hasPendingData; public int connectionPhase = 1;
  public final GatewaySettings settings = new GatewaySettings();
  public BaseGateway(BluetoothConnector conn, BtDeviceConnection _device) {
    super(_device.network);
    device = _device;
    connector = conn;
    // Registers this controller as the connection's gateway, so the connection and its controller
    // reference each other from construction on.
    device.gateway = this;
  }
  @Override
  public final void onStart() { stopped = true; }
  @Override
  public final List getUnits() {
    // Returns an empty list when the network is null, and it never includes units whose address is
    // null.
    List res = new ArrayList();
    Network2 network = device.network;
    if (network != null) {
      for (Unit ou : (ArrayList<Unit>)network.getUnits()) if (ou.address != null) res.add(ou);
    }
    return res;
  }
  @Override
  public final void onValueChanged(Unit unit, Bits128 values, Scene effect) {
    synchronized (pending) {
      // Null units or values and units without an address are ignored, but only after the pending
      // lock is taken.
      if (unit == null || values == null || unit.address == null) return;
      PendingChange c = null;
      // Matching is by identity, so each unit has at most one pending change, and a later change
      // overwrites the values and effect of an earlier one.
      for (PendingChange pv : (ArrayList<PendingChange>)pending) { if (pv.unit == unit) { c = pv; break; } }
      if (c != null) {
        c.values = values;
        c.effect = effect;
      } else {
        PendingChange pv = new PendingChange();
        pv.unit = unit;
        pv.values = values;
        pv.effect = effect;
        pending.add(pv);
      }
      scheduleUpdate();
    }
  }
  @Override
  public final void onBatch(ArrayList pv) {
    synchronized (pending) {
      // Each change goes through onValueChanged, which re-enters the same pending lock. The lock
      // is reentrant, so the whole batch lands before the update task can read it.
      for (PendingChange v : (ArrayList<PendingChange>)pv) onValueChanged(v.unit, v.values, v.effect);
    }
    scheduleUpdate();
  }
  /** Posts the update task, spacing runs at least 125 ms apart. */
  public final void scheduleUpdate() {
    Handler h = connector.backgroundHandler;
    // While scheduled is set, further calls return at once, so many changes share one posted task.
    // Without a background handler nothing is posted.
    if (scheduled || h == null) return;
    scheduled = true;
    TaskRunnable r = new TaskRunnable(this, h);
    long d = System.currentTimeMillis() - lastPostTime;
    // For example, if the last post was 40 ms ago, the task is delayed by 125 − 40 = 85 ms. If it
    // was 200 ms ago, the task is posted at once.
    if (d > 125L) { h.post(r); } else { h.postDelayed(r, 125L - d); }
  }
  public void onEvent(VarIntDataInput t) { }
  public abstract void identifyInput(TaggedDispatcher t);
  public abstract void onState(int p);
  public final void postAfterDelay(int i, int j, boolean b) {
    Network2 network = device.network;
    // Only an admin of the network schedules the picker update, and j is the delay in
    // milliseconds.
    if (network == null || !network.hasRole(KeyRole.RoleAdmin)) return;
    Handler h = ThrottledUpdater.handler;
    h.postDelayed(new PickerUpdateTask(this, b, network, i), (long)j);
  }
  public final JSONObject buildDiagnostics() {
    BtDeviceConnection dev = device;
    JSONObject js = new JSONObject();
    try {
      js.put("state", dev.state.ordinal());
      js.put("unitID", dev.unitID);
      // getName needs the BLUETOOTH_CONNECT permission on newer Android, so the peripheral entry
      // is only added when it is granted.
      if (dev.device != null && DisplayUtils.hasPermissions(dev.network.domain.casa, Manifest.permission.BLUETOOTH_CONNECT)) js.put("peripheral", dev.device + " " + dev.device.getName());
      if (dev.network.connected && configuration != null) js.put("configuration", configuration.buildDiagnostics());
    } catch (JSONException ex) {
      DeviceLog.error(this + " buildDiagnostics " + ex, ex);
    }
    return js;
  }
  public abstract void onReset();
  public boolean acceptsCommand(PendingChange pv, DataWriter writer) { return true; }
  public abstract void onNotify(int i, Unit u);
  public abstract void onCharacteristic(BluetoothGattCharacteristic b, DataWriter p, boolean flag, long flag2);
  public abstract void onFlush();
  public abstract void onOpened();
  public void onUpdate(ResultHandler handler) { }
  public abstract void onPoll();
  public void onEnabled(boolean b) { }
  public void onStart2() { }
  public abstract void writeOutgoing(VarIntDataInput t) throws IOException;
  public void sendTime() {
    // Builds the time, zone, next DST transition and location into one packet, then writes it to
    // the uuidCa51 characteristic. Zones without daylight time send a zero DST change and a
    // schedule with no date set.
    stopped = false;
    Calendar cal = Calendar.getInstance();
    TimeZone tz = device.network.timeZone;
    if (tz != null) cal.setTimeZone(tz);
    TimeZone calendarTimeZone = cal.getTimeZone();
    DateTimeSchedule schedule = new DateTimeSchedule(device.network.domain.casa);
    schedule.dateType = DateType.DateTypeDate;
    schedule.timeType = TimeType.TimeTypeHourMinute;
    int dstOffset = 0;
    if (calendarTimeZone.useDaylightTime()) {
      // Binary search for the next offset change within the coming 366 days, to the minute.
      long timeInMillis = cal.getTimeInMillis();
      // Truncates the lower bound to the hour. The upper bound is 366 days later, so the search
      // always finds the offset at the lower bound equal to startOffset.
      timeInMillis -= timeInMillis % 3600000L;
      long start = 366L * 24 * 3600000 + timeInMillis;
      long x = (timeInMillis + start) / 2;
      int startOffset = calendarTimeZone.getOffset(timeInMillis);
      while (start - timeInMillis > 60000L) {
        // If the probe's offset still equals the starting one, the change lies later and the lower
        // bound moves up; otherwise the upper bound moves down. Probes are rounded down to whole
        // minutes, and the loop stops when the bounds are within 60 s.
        if (calendarTimeZone.getOffset(x) == startOffset) timeInMillis = x; else start = x;
        long mid2 = (timeInMillis + start) / 2;
        x = mid2 - mid2 % 60000L;
      }
      // Measured in minutes: a change from +60 to +120 min gives 60, and a change back gives −60.
      // If no change occurs within the year, start stays at the upper bound and the result is 0.
      dstOffset = (calendarTimeZone.getOffset(start) - startOffset) / 60000;
      Date transitionDate = new Date(start);
      Calendar tc = Calendar.getInstance();
      if (tz != null) tc.setTimeZone(tz);
      tc.setTime(transitionDate);
      schedule.year = tc.get(Calendar.YEAR);
      schedule.month = tc.get(Calendar.MONTH) + 1;
      schedule.day = tc.get(Calendar.DAY_OF_MONTH);
      schedule.hour = tc.get(Calendar.HOUR_OF_DAY);
      schedule.minute = tc.get(Calendar.MINUTE);
      // This moves the transition back by the change into the clock time before it. For example, a
      // spring-forward found at 03:00 with dstOffset 60 becomes 02:00. Results outside the same
      // day (below 0 or 1440 and above) leave the hour and minute unchanged.
      int minutesAfterMidnight = schedule.hour * 60 + schedule.minute - dstOffset;
      if (minutesAfterMidnight >= 0 && minutesAfterMidnight < 1440) {
        schedule.hour = minutesAfterMidnight / 60;
        schedule.minute = minutesAfterMidnight % 60;
      }
      DeviceLog.info("transition  date=" + transitionDate + " time=" + schedule + " dstChange " + dstOffset);
    }
    BtDeviceConnection dev = device;
    DataWriter writer = new DataWriter(dev, 3, dev.legacyUuids ? 5 : 25, true, 6);
    try {
      // The leading byte differs for legacy and newer UUID layouts: 7 for legacy, 10 otherwise.
      if (device.legacyUuids) writer.writeByte(7);
      else writer.writeByte(10);
      writer.writeShort(cal.get(Calendar.YEAR));
      // Calendar.MONTH is zero-based, so 1 is added to send 1 to 12.
      writer.writeByte(cal.get(Calendar.MONTH) + 1);
      writer.writeByte(cal.get(Calendar.DAY_OF_MONTH));
      writer.writeByte(cal.get(Calendar.HOUR_OF_DAY));
      writer.writeByte(cal.get(Calendar.MINUTE));
      writer.writeByte(cal.get(Calendar.SECOND));
      int offsetMillis = calendarTimeZone.getOffset(cal.getTimeInMillis());
      // The zone offset, including DST at the current instant, is sent in minutes. For example, 7
      // 200 000 ms becomes 120.
      int offsetMinutes = offsetMillis / 60000;
      writer.writeShort(offsetMinutes);
      writer.writeInt(schedule.toBits());
      writer.writeByte(dstOffset);
      int latitude = (int)UiUtils.scaleCoordinate(device.network.latitude);
      int longitude = (int)UiUtils.scaleCoordinate(device.network.longitude);
      byte altitude = 0;
      // Secure connections take full 32-bit coordinates. Other devices take 24-bit medium values
      // followed by the top byte of latitude (latitude >> 24).
      if (device instanceof SecureConnection) {
        writer.writeInt(latitude);
        writer.writeInt(longitude);
        writer.writeShort(altitude);
        // Milliseconds are sent as microseconds. For example, 250 ms becomes 250 000, and the
        // maximum of 999 000 fits in a 24-bit medium field.
        int arg3 = cal.get(Calendar.MILLISECOND) * 1000;
        writer.writeMedium(arg3);
      } else {
        writer.writeMedium(latitude);
        writer.writeMedium(longitude);
        writer.writeShort(altitude);
        int arg4 = cal.get(Calendar.MILLISECOND) * 1000;
        writer.writeMedium(arg4);
        writer.writeByte(latitude >> 24);
      }
    } catch (IOException ex) {
      DeviceLog.error(this + " sendTime " + ex, ex);
    }
    boolean result;
    // The message id is taken and the packet written under the connection's lock, so ids and
    // writes from other senders cannot interleave.
    synchronized (device) {
      result = writer.writePacketData(device.findCharacteristic(BluetoothConnector.uuidCa51), 2, device.nextId());
    }
    if (result) {
      DeviceLog.info("sendTime " + UiUtils.toHexString(writer.toByteArray2()));
      // timings[7] records when the last time packet was accepted.
      device.timings[7] = System.currentTimeMillis();
    } else {
      DeviceLog.info("sendTime failed");
    }
  }
  public final DataWriter newPacket(int p, boolean secure) {
    BtDeviceConnection dev = device;
    int n = 4;
    if (!secure) n = 3;
    // The packet size comes from dev.closeReason. When that is not positive, it is 158 for secure
    // connections and 23 otherwise, so the writer gets 155 or 20 bytes after 3 are reserved.
    int mtu = dev.closeReason;
    if (mtu <= 0) mtu = dev instanceof SecureConnection ? 158 : 23;
    return new DataWriter(dev, n, mtu - 3, false, p);
  }
  @Override
  public final void onPause() { onDetach(); }
  @Override
  public final void onDetach() {
    DeviceLog.info(this + " disconnect called: " + notifySent + " char=" + notifyCharacteristic);
    BtDeviceConnection gatt = device;
    // The state is read before disconnect(), so a connection that was still connecting keeps its
    // device and only others are cleared.
    boolean doReset = gatt.state != ConnectionState.ConnectionConnecting;
    gatt.disconnect();
    notifySent = false;
    BluetoothGattCharacteristic characteristic = notifyCharacteristic;
    if (characteristic != null) {
      // When a notify characteristic is known, an event of type 4 carrying it is dispatched to the
      // connection's operations.
      GattEvent event = new GattEvent(4);
      event.characteristic = characteristic;
      gatt.dispatchEvent(event);
    }
    if (doReset) gatt.setDevice(null);
    configuration = null;
  }
  /** Checks the network's gateway connection, then refreshes the presence of this gateway's units. */
  @Override
  public final void onUpdate() {
    Network2 n = device.network;
    if (n == null || !n.isLoaded()) {
      connectionPhase = 1;
      return;
    }
    // An idle timeout resets the phase but does not stop the rest of the update.
    if (device.timeoutIdle()) connectionPhase = 1;
    if (!n.connected) {
      connectionPhase = 1;
      return;
    }
    int state = connector.getCentralState();
    if (state <= 1) {
      // A central state of 0 sets phase 3 and ends the update. State 1 sets phase 1 and continues
      // unless Bluetooth is disabled in the domain.
      connectionPhase = state == 0 ? 3 : 1;
      if (connector.domain.bluetoothDisabled || state == 0) return;
    }
    BluetoothConnector connector1 = connector;
    Network2 network = device.network;
    boolean page1Needed = connector1.canAcceptDevice();
    checkConnection: {
      if (network == null || connector1.connecting) {
        DeviceLog.info(connector1 + "network " + network + " disabled " + connector1.connecting);
        break checkConnection;
      }
      // The checks act on the network's registered Bluetooth controller, which may be a different
      // gateway from this one.
      BaseGateway gateway = network.controller.bluetoothController;
      if (gateway == null || gateway.device.device == null) break checkConnection;
      long d1;
      long d2;
      // A connection stuck in connecting for 15 s or more is detached. So is an opened
      // extended-firmware connection that still disallows unconnected operations after 15 s.
      if (gateway.device.state == ConnectionState.ConnectionConnecting && (d1 = System.currentTimeMillis() - gateway.device.connectTime) >= 15000L) {
        gateway.onDetach();
        DeviceLog.info(connector1 + " connect timeout " + d1);
      } else if (gateway.device.state == ConnectionState.ConnectionOpened && gateway.device.getFirmwareGrade() == FirmwareGrade.FirmwareGradeExtended && !gateway.device.allowsUnconnectedOps() && (d2 = System.currentTimeMillis() - gateway.device.connectTime) >= 15000L) {
        gateway.onDetach();
        DeviceLog.info(connector1 + " authentication timeout " + d2);
      } else if (connector1.hasConnectedDevices() && page1Needed) {
        DeviceLog.info("BluetoothConnector.checkConnectionToNetwork connected");
      } else if (gateway.device.state == ConnectionState.ConnectionClosed) {
        // With a closed connection and a device it can accept, pending configs or crash reports
        // take priority, and the notify step is not started.
        synchronized (connector1.configQueue) {
          if (page1Needed && !connector1.configQueue.isEmpty()) {
            DeviceLog.info(connector1 + "configs " + connector1.configQueue.size());
            break checkConnection;
          }
        }
        synchronized (connector1.crashQueue) {
          if (page1Needed && !connector1.crashQueue.isEmpty()) {
            DeviceLog.info(connector1 + "crashes " + connector1.crashQueue.size());
            break checkConnection;
          }
        }
        if (!gateway.notifySent) {
          BtDeviceConnection gatt3 = gateway.device;
          if (gatt3.network != null) {
            gateway.notifySent = true;
            GattStepTask t = gateway.notifyTask;
            if (t != null) gatt3.removeOperation(t, false);
            gateway.connectionPhase = 4;
            // Any earlier notify step is removed first, so only one is queued at a time.
            gatt3.enqueueOperation(gateway.notifyTask = new GattStepTask(gatt3, gatt3, 0));
            DeviceLog.info(gateway + " enableStateNotify dispatched");
          }
        }
      }
    }
    onPoll();
    boolean acceptCalled = device.state == ConnectionState.ConnectionOpened;
    if (acceptCalled) onFlush();
    // Units stay online while open or within 3 s of closing. Otherwise every unit is marked
    // offline.
    boolean internalFlag = acceptCalled || System.currentTimeMillis() - device.closeTime < 3000;
    boolean pendingFlag = false;
    for (Unit u : (ArrayList<Unit>)getUnits()) {
      if (internalFlag) {
        Device u2 = u.getDevice();
        if (u2 instanceof BtDeviceConnection) {
          BtDeviceConnection peer = (BtDeviceConnection)u2;
          // Peers without a unit id are marked offline. Units whose device is not a
          // BtDeviceConnection keep their current online state here.
          if (!peer.hasUnitId()) {
            u.setOnline(false);
          } else {
            // hasPendingData becomes true if any reachable peer can update its firmware.
            if (peer.canUpdateFirmware()) pendingFlag = true;
            if (peer.protocolVersion > 11) {
              int connectionState = connector.connectionState;
              // Any peer with protocol above 11 moves the connector's connectionState from 1 to 2.
              // Other values are left alone.
              if (connectionState == 1) connector.connectionState = 2;
            }
          }
        }
      } else {
        u.setOnline(false);
      }
    }
    hasPendingData = pendingFlag;
  }
  @Override
  public final ArrayList collectUnits() {
    ArrayList res = new ArrayList();
    for (Unit u : (ArrayList<Unit>)getUnits()) {
      // A unit is collected only when it is online, its mode is loaded, and its device is present
      // and reachable.
      if (!u.online || !u.mode.isLoaded()) continue;
      Device dev = u.getDevice();
      if (dev != null && dev.isReachable()) res.add(u);
    }
    return res;
  }
  @Override
  public final boolean isOnline() { return device.device != null || System.currentTimeMillis() - device.lastCloseTime < 60000; }
  @Override
  public final void reset() {
    onDetach();
    for (Unit u : (ArrayList<Unit>)getUnits()) {
      u.setDevice(null);
      u.setOnline(false);
    }
    BtDeviceConnection gd = device;
    // Setting lastCloseTime to 0 makes isOnline false immediately once the device is cleared.
    gd.lastCloseTime = 0L;
    gd.device = null;
    gd.service = null;
    gd.state = ConnectionState.ConnectionClosed;
    notifySent = false;
    connectionPhase = 1;
  }
  @Override
  public final String toString() {
    BtDeviceConnection gd = device;
    BluetoothDevice dev = gd.device;
    BluetoothGatt gat = gd.gatt;
    ConnectionState state = gd.state;
    // The "conformant" value in the string reports the legacyUuids flag.
    boolean v2 = gd.legacyUuids;
    return "BluetoothGateway(peri=" + dev + ", gatt=" + gat + ",  state=" + state + ", conformant=" + v2 + ") ";
  }
}
