/*
 * Opens a provisioning link and runs its queued requests one at a time. onPrepare requests a
 * 158-byte MTU, and both onMtuChanged and a request that cannot start lead to service discovery.
 * onServicesDiscovered marks the link open only when the service and all three characteristics are
 * found, and otherwise defers to the base class. processNextRequest feeds requestQueue into the
 * base operation queue until it is empty. resetConnection then reports to the waiting page and
 * clears all request state.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import app.actions.TaggedDispatcher;
import app.log.DeviceLog;
import app.model.WirelessNetworkConfig;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.pages.WifiSettingsPage;

import java.util.LinkedList;

/**
 * Provisioning link, usable only once the veldenia service exposes characteristics 8, 9 and A.
 */
public final class ProvisioningConnection extends BtDeviceConnection {
    public ProvisioningConnection(BluetoothConnector bluetoothConnector) {
        super(null, bluetoothConnector);
        this.requestQueue = new LinkedList();
    }

    @Override // app.bluetooth.gatt.BtPeer
    public final synchronized void onPrepare() {
        // closeReason is read as the MTU when packets are sized. 23 is the default ATT MTU,
        // replaced by the MTU the device negotiates after the request below.
        this.closeReason = 23;
        this.connectTime = System.currentTimeMillis();
        try {
            this.closeReason = 158;
            BluetoothGatt bluetoothGatt = this.gatt;
            // If requestMtu cannot be started, no onMtuChanged callback follows, so the size falls
            // back to 23 and discovery starts here instead.
            if (bluetoothGatt == null || !bluetoothGatt.requestMtu(158)) {
                DeviceLog.info(this + " mtu request failed");
                this.closeReason = 23;
                BluetoothGatt bluetoothGatt2 = this.gatt;
                if (bluetoothGatt2 != null) {
                    bluetoothGatt2.discoverServices();
                }
            }
        } catch (SecurityException e) {
            DeviceLog.error("Missing BT connect permission. ", e);
        }
    }

    /**
     * Bit 1 of pendingFlags decides the report: when it is set, the page gets reportError with the
     * pending request's ssid; otherwise it only gets hideLoading. pendingRequest must be set, with
     * a WifiSettingsPage target and a WirelessNetworkConfig payload, or the casts fail.
     */
    @Override // app.bluetooth.gatt.BtPeer
    public final void resetConnection() {
        super.resetConnection();
        int incomplete = 1;
        if ((this.pendingFlags & 2) != 0) {
            incomplete = 0;
        }
        this.pendingFlags = 0;
        TaggedDispatcher taggedDispatcher = this.pendingRequest;
        int defaultMode = WifiSettingsPage.DEFAULT_MODE;
        WifiSettingsPage page = (WifiSettingsPage) taggedDispatcher.target;
        if (incomplete != 0) {
            page.hideLoading();
        } else {
            page.reportError(((WirelessNetworkConfig) taggedDispatcher.payload).ssid);
        }
        // All request state is cleared, so queued requests do not survive a reset.
        this.pendingRequest = null;
        this.requestQueue.clear();
    }

    @Override // app.bluetooth.gatt.BtPeer
    public final void onConnectionOpened(BluetoothGatt bluetoothGatt) {
        super.onConnectionOpened(bluetoothGatt);
        this.pendingFlags |= 1;
        scheduleReconnect(0);
    }

    /**
     * Each call hands one queued action to the base queue, with a ResultCallback, timestamp 15000
     * and cancelled set. Once the queue is empty, it sets bit 1 and calls connect(). Two queued
     * requests therefore mean two enqueues and a third call that sets the flag.
     */
    public final void processNextRequest() {
        DeviceAction gattOperation = (DeviceAction) this.requestQueue.poll();
        if (gattOperation != null) {
            gattOperation.completion = new ResultCallback(1, this);
            gattOperation.timestamp = 15000L;
            gattOperation.cancelled = true;
            enqueueOperation(gattOperation);
            return;
        }
        this.pendingFlags |= 2;
        connect();
    }

    @Override // app.bluetooth.gatt.BtPeer, android.bluetooth.BluetoothGattCallback
    public final void onMtuChanged(BluetoothGatt bluetoothGatt, int mtu, int status) {
        super.onMtuChanged(bluetoothGatt, mtu, status);
        synchronized (this) {
            // A non-zero status falls back to 23. Discovery starts either way, under the same lock
            // that onPrepare holds.
            this.closeReason = status == 0 ? mtu : 23;
            try {
                BluetoothGatt bluetoothGatt2 = this.gatt;
                if (bluetoothGatt2 != null) {
                    bluetoothGatt2.discoverServices();
                }
            } catch (SecurityException e) {
                DeviceLog.error("Missing BT connect permission. ", e);
            }
        }
    }

    @Override // app.bluetooth.gatt.BtPeer, android.bluetooth.BluetoothGattCallback
    public final void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        // The link opens only on a successful discovery; any missing piece goes to the base
        // handler.
        if (status == 0) {
            BluetoothGattService service = bluetoothGatt.getService(BluetoothConnector.veldeniaServiceUuid);
            if (service != null) {
                this.service = service;
                BluetoothGattCharacteristic findCharacteristic = findCharacteristic(BluetoothConnector.characteristicUuid8);
                BluetoothGattCharacteristic findCharacteristic2 = findCharacteristic(BluetoothConnector.characteristicUuid9);
                BluetoothGattCharacteristic findCharacteristic3 = findCharacteristic(BluetoothConnector.characteristicUuidA);
                if (findCharacteristic != null && findCharacteristic2 != null && findCharacteristic3 != null) {
                    onConnectionOpened(bluetoothGatt);
                    return;
                }
            }
        }
        super.onServicesDiscovered(bluetoothGatt, status);
    }

    public TaggedDispatcher pendingRequest;
    // Bit 0: connection opened, bit 1: request queue drained.
    public int pendingFlags;
    public final LinkedList requestQueue;
}
