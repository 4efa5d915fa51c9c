/*
 * A queued GATT action with two kinds. Kind 0 writes a prepared DataWriter packet to the uuidCa51
 * characteristic and completes on an event of type 2. Kind 1 targets uuidCa52: it fetches a
 * restore key from the cloud when the user is an admin and pending data exists, and completes on
 * an event of type 6. Both kinds report success to the action's completion callback only when the
 * event status is 0. Kind 1 also disconnects when no gateway remains.
 */
package app.bluetooth.gatt;


import model.Network2;
import android.bluetooth.BluetoothGattCharacteristic;

import app.actions.TaggedDispatcher;
import app.ble.UnitCommandQueue;
import app.cloud.network.StatusMapper;
import app.flow.GattEvent;
import app.log.DeviceLog;
import app.model.KeyRole;
import text.StringFormat;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.util.UiUtils;

public final class ConfigSyncRequest extends DeviceAction {
  public final int kind; public final Object source; public ConfigSyncRequest(UnitCommandQueue queue, BtDeviceConnection gatt) { super(gatt); kind = 1; source = queue; }
  public ConfigSyncRequest(BtDeviceConnection gatt, DataWriter writer) { super(gatt); kind = 0; source = writer; }
  /**
   * Removes the action, reports failure to its callback, then lets the manager disconnect if no
   * gateway holds it.
   */
  public static void failSync(DeviceAction op) { op.manager.removeOperation(op, true); DoneCallback completion = op.completion; if (completion != null) completion.onDone(false); op.manager.disconnectIfNoGateway(); }
  @Override public final boolean execute(DeviceAction op, GattEvent event) {
    switch(kind) {
      case 0:
        // Only a type-2 event on this action's own characteristic finishes it. Other events return
        // false and stay unhandled here.
        if (event.type != 2 || event.characteristic != op.characteristic) return false;
        boolean success = event.status == 0;
        DeviceLog.info(op.manager + " syncConfig done " + success);
        op.completed = true;
        DoneCallback completion = op.completion;
        if (completion != null) completion.onDone(success);
        return true;
      default:
        if (event.characteristic != op.characteristic || event.type != 6) return false;
        completion = op.completion;
        if (completion != null) completion.onDone(event.status == 0);
        op.completed = true;
        op.manager.disconnectIfNoGateway();
        return true;
    }
  }
  @Override public final void forwardApplied(DeviceAction op) {
    switch(kind) {
      case 0:
        op.characteristic = op.manager.findCharacteristic(BluetoothConnector.uuidCa51);
        boolean sent;
        synchronized(op.manager) { sent = ((DataWriter)source).writePacketData(op.characteristic, 2, op.manager.nextId()); }
        // When the write is refused, the action is removed and failure reported, but unlike
        // failSync no disconnect check follows.
        if (!sent) { DeviceLog.info(op.manager + " syncConfig failed"); op.manager.removeOperation(op, true); DoneCallback completion = op.completion; if (completion != null) completion.onDone(false); }
        break;
      default:
        op.characteristic = op.manager.findCharacteristic(BluetoothConnector.uuidCa52);
        if (op.characteristic == null) { failSync(op); return; }
        UnitCommandQueue owner = (UnitCommandQueue)source;
        CloudConnector cloud = owner.connector.domain.cloudConnector;
        BtDeviceConnection gateway = owner.device;
        Network2 network = gateway.network;
        byte[] data = gateway.pendingData;
        TaggedDispatcher next = new TaggedDispatcher(this, 15, op);
        // The cloud lookup runs only for admins with pending data. Otherwise the next step gets
        // result 1 with no data at once.
        if (network != null && network.hasRole(KeyRole.RoleAdmin) && data != null) {
          // The pending bytes are sent hex-encoded as the hash query parameter.
          String path = "network/" + network.id + "/restore?hash=" + UiUtils.toHexString(data);
          cloud.request(path, StringFormat.concat("retrieveRestoreKey ", path, ": "), network.session, true, "GET", null, 4, new StatusMapper(next, 22));
        }
        else { next.onResult(1, null); }
        break;
    }
  }
  @Override public final void forwardCompleted(DeviceAction op) {
    switch(kind) {
      case 0:
        // Kind 0 logs a timeout and reports failure. Kind 1 also reports failure and then lets the
        // manager disconnect if no gateway remains.
        DeviceLog.info(op.manager + " synchronizeConfig timeout");
        DoneCallback completion = op.completion;
        if (completion != null) completion.onDone(false);
        break;
      default:
        completion = op.completion;
        if (completion != null) completion.onDone(false);
        op.manager.disconnectIfNoGateway();
        break;
    }
  }
}
