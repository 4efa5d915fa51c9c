/*
 * Runs one of several unrelated UI and device tasks, chosen by kind. Kind 0 sets a bottom sheet
 * state, and kind 1 flushes a gateway's pending changes over Bluetooth after hopping threads.
 * Kinds 2 and 3 deliver activity results, kind 4 shows an app version check, and kind 5 applies
 * unit states from JSON. Kind 16 closes open requests, and any other kind sets a typeface. The
 * meaning and type of target, argument and value depend on the kind, so a mismatch throws
 * ClassCastException when run.
 */
package app.ui;

import java.util.List;
import app.cloud.network.HttpRequest;
import app.messaging.FormState;

import app.bluetooth.gatt.BaseGateway;
import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.DataWriter;

import app.ble.SecureConnection;

import app.device.PendingChange;

import app.log.DeviceLog;

import app.model.Bits128;
import app.model.KeyRole;
import app.model.Unit;

import app.result.BitmapDescriptor;

import app.sync.StateSync;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import veldenia.ambi.R;

import veldenia.ambi.pages.AddressFormat;
import veldenia.ambi.pages.SettingsPage;

import veldenia.ambi.ui.Casa;

import veldenia.ambi.util.UiUtils;

import androidx.activity.result.ActivityResultRegistry;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;
    /**
     * This is the only mutable field, because kind 1 uses it as a step counter across reposts. The
     * other kinds read it as a parameter: a sheet state, a request code, a result code, an item
     * count or a typeface style.
     */
    public int value;

    @Override
    public final void run() {
        if (this.kind == 0) {
            BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.target;
            View view = (View) this.argument;
            // The requested sheet state comes from value.
            bottomSheetBehavior.setState(this.value);
        } else if (this.kind == 1) {
            BaseGateway baseGateway = (BaseGateway) this.target;
            // Hop to the UI thread first, then through the handler, before flushing
            if (this.value == 0) {
                // The step is advanced before posting, so when this same instance runs again it
                // moves on. A new instance from the gateway constructor starts at 0, hops to the
                // UI thread, goes through the handler, then flushes. Once value reaches 2, any
                // later run flushes directly without hopping.
                this.value = 1;
                baseGateway.connector.activity.runOnUiThread(this);
            } else if (this.value == 1) {
                this.value = 2;
                ((Handler) this.argument).post(this);
            } else {
                boolean z = false;
                // The scheduled mark is cleared on every flush step, even when the flush then
                // stops for a missing network or characteristic.
                baseGateway.scheduled = false;
                BtDeviceConnection btDeviceConnection = baseGateway.device;
                if (btDeviceConnection.network == null) {
                    DeviceLog.debug(baseGateway + "reallyFlushStateChanges null network");
                } else {
                    BluetoothGattCharacteristic bluetoothGattCharacteristic = baseGateway.notifyCharacteristic;
                    if (bluetoothGattCharacteristic == null) {
                        DeviceLog.debug(baseGateway + "reallyFlushStateChanges null m_stateChar");
                    } else if (!((btDeviceConnection instanceof SecureConnection) && btDeviceConnection.getRequiredRole() == KeyRole.RoleDenied)) {
                        // Nothing is sent when the connection is a SecureConnection whose required
                        // role is RoleDenied.
                        Iterator iterator = baseGateway.drainPending().iterator();
                        long timeInMillis = System.currentTimeMillis();
                        DataWriter packet;
                        // A packet is created only if at least one change is pending; otherwise
                        // onCharacteristic gets a null packet with z false.
                        if (iterator.hasNext()) {
                            packet = baseGateway.newPacket(6, false);
                            while (iterator.hasNext()) {
                                PendingChange pendingChange = (PendingChange) iterator.next();
                                // When the current packet does not accept a change, it is sent and
                                // timestamped, and the change goes into a fresh packet. For
                                // example, with three changes where the third does not fit, one
                                // packet with two changes is sent, and the third sits in the new
                                // packet.
                                if (!baseGateway.acceptsCommand(pendingChange, packet)) {
                                    btDeviceConnection.sendSignedPacket(packet, bluetoothGattCharacteristic);
                                    baseGateway.lastPostTime = timeInMillis;
                                    packet = baseGateway.newPacket(6, false);
                                    baseGateway.acceptsCommand(pendingChange, packet);
                                }
                                z = true;
                            }
                        } else {
                            packet = null;
                        }
                        // The last packet, possibly holding only part of the changes, is not sent
                        // in this loop but is handed here with the shared timestamp.
                        baseGateway.onCharacteristic(bluetoothGattCharacteristic, packet, z, timeInMillis);
                    }
                }
            }
        } else if (this.kind == 2) {
            // value is the request code the result is dispatched under.
            Object result = ((BitmapDescriptor) this.argument).value;
            // With no live callback the registry parks the result under its key. Otherwise it is
            // delivered only if the request is still pending, so at most once.
            ((ActivityResultRegistry) this.target).dispatchResult(this.value, result);
        } else if (this.kind == 3) {
            // Reports a failed IntentSender launch: the result code is 0, and the intent carries
            // the SendIntentException under the extra key.
            Intent intent = new Intent()
                    .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
                            (IntentSender.SendIntentException) this.argument);
            ((ActivityResultRegistry) this.target).dispatchResult(this.value, 0, intent);
        } else if (this.kind == 4) {
            String self = String.valueOf(this);
            int code = this.value;
            DeviceLog.debug(self + "checkAppVersion " + AddressFormat.describe(code) + "data=" + this.argument);
            FormState formState = (FormState) this.target;
            ((ProgressBar) formState.first).setVisibility(View.INVISIBLE);
            TextView versionView = (TextView) formState.second;
            TextView infoView = (TextView) formState.third;
            SettingsPage page = (SettingsPage) formState.fourth;
            // For a detached page nothing else changes, and versionChecked stays unset.
            if (!page.isAdded()) {
                return;
            }
            // Only code 8 with String data counts as a received version; any other code or data
            // type shows the unknown-version text.
            if (code == 8 && this.argument instanceof String) {
                String version = (String) this.argument;
                versionView.setText(UiUtils.formatVersion(version));
                Casa casa = Casa.instance;
                // The comparison is character by character: "20241008" sorts after "20241007" and
                // gets a download link, while an equal or earlier string gets the no-package text.
                if (version.compareTo("20241007") > 0) {
                    // The link is the app URL, "/app/download/", the vendor name, "_", and the
                    // formatted version with '-' replaced by '_', then ".apk". For example, a
                    // formatted "2024-10-08" ends the link with "_2024_10_08.apk".
                    Object[] objArr = {((Casa) page.requireActivity()).cloudConnector.getAppUrl() + "/app/download/"
                            + ((Casa) page.requireActivity()).appMode.vendor.name() + "_"
                            + UiUtils.formatVersion(version).replace('-', '_') + ".apk"};
                    infoView.setText(UiUtils.formatString((Casa) page.requireActivity(), R.string.version_new_package, objArr));
                } else {
                    infoView.setText(R.string.version_new_no_package);
                }
            } else {
                versionView.setText("");
                infoView.setText(R.string.version_info_unknown);
            }
            versionView.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.VISIBLE);
            // Set on every path of a page still shown, including the unknown-version one.
            page.versionChecked = true;
        } else if (this.kind == 5) {
            // value is how many array entries to read; optJSONObject gives null for entries that
            // are missing or not objects, and those are skipped.
            for (int i = 0; i < this.value; i++) {
                JSONObject jSONObject = ((JSONArray) this.argument).optJSONObject(i);
                if (jSONObject != null) {
                    StateSync stateSync = (StateSync) this.target;
                    // A missing "unit" key reads as 0, and units the network cannot find are
                    // skipped.
                    Unit unit = stateSync.network.findUnit(jSONObject.optInt("unit", 0));
                    if (unit != null) {
                        // The state comes from the "state" hex string, with null when absent, and
                        // the scene from "scene", which defaults to 0.
                        unit.setState(Bits128.fromHex(jSONObject.optString("state", null)),
                                stateSync.network.findScene(jSONObject.optInt("scene", 0)));
                    }
                }
            }
        } else if (this.kind == 16) {
            // The cloud requests still open when the connector stopped: each connection is closed.
            for (Object request : (List) this.target) {
                ((HttpRequest) request).disconnect();
            }
        } else {
            // Any kind not matched above ends here, including kind 6 from the TextView
            // constructor.
            Typeface typeface = (Typeface) this.target;
            int style = this.value;
            ((TextView) this.argument).setTypeface(typeface, style);
        }
    }

    /**
     * The argument order differs from the field order: value comes second and kind last.
     */
    public TaskRunnable(Object obj, int i, Object obj2, int i2) {
        this.kind = i2;
        this.target = obj;
        this.value = i;
        this.argument = obj2;
    }

    public TaskRunnable(BottomSheetBehavior bottomSheetBehavior, View view, int i) {
        this.kind = 0;
        this.target = bottomSheetBehavior;
        this.argument = view;
        this.value = i;
    }

    /**
     * argument is null and value stays 0, so only kinds that use target alone, such as 16, fit
     * this constructor.
     */
    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.argument = null;
    }

    /**
     * value starts at 0, so the first run begins with the UI-thread hop.
     */
    public TaskRunnable(BaseGateway baseGateway, Handler handler) {
        this.kind = 1;
        this.target = baseGateway;
        this.argument = handler;
    }

    public TaskRunnable(TextView textView, Typeface typeface, int i) {
        this.kind = 6;
        this.argument = textView;
        this.target = typeface;
        this.value = i;
    }
}
