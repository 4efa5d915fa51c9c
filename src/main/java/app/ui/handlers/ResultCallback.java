/*
 * Completion callback that dispatches on kind to one of many follow-ups after an operation reports
 * success or failure. The constructor stores its first argument as target, the second as payload
 * and the third as listener. Each case casts these to its own types, such as a connection state,
 * helper or page, and a device, network, unit or view. Several cases act only on success, while
 * modes 0, 3, 4 and 5 also clean up or pass the result on after a failure.
 */
package app.ui.handlers;




import model.Network2;
import app.model.SiteGroup;
import app.model.Scene;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import app.actions.ActionDispatcher;
import app.bluetooth.commands.NetworkConfiguration;
import app.bluetooth.gatt.BaseGateway;
import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.ConfigEntry;
import app.bluetooth.gatt.ConfigType;
import app.bluetooth.gatt.DeviceAction;
import app.bluetooth.gatt.DoneCallback;
import app.collect.JsonCollector;
import app.device.Device;
import app.hue.HueGateway;
import app.log.Callback;
import app.log.DeviceLog;
import app.log.TextItem;
import app.log.ValueItem;
import app.log.VarIntDataInput;
import app.messaging.MessagingHelper;
import app.model.ControlAction;
import app.model.Fixture;
import app.model.FixtureStatus;
import app.model.Unit;
import app.model.KeyStore;
import app.model.SceneRef;
import app.model.SmartSwitchControl;
import app.model.UnitTitle;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.BaseScreenFragment;
import veldenia.ambi.pages.ConnectingPage;
import veldenia.ambi.pages.ControlOptionsPage;
import veldenia.ambi.pages.LampPage;
import veldenia.ambi.pages.FixtureListPage;
import veldenia.ambi.pages.IdentifyBlinker;
import veldenia.ambi.pages.NetworkPage;
import veldenia.ambi.pages.SceneChangeListener;
import veldenia.ambi.pages.SceneEditPage;
import veldenia.ambi.pages.SceneGridPage;
import veldenia.ambi.pages.SceneUnitSelectionPage;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResultCallback implements DoneCallback {

    public final Object target;
    public final Object payload;
    public final Object listener;
    public final int kind;

    public ResultCallback(Object state, Object target, Object payload, int mode) {
        kind = mode;
        this.target = state;
        this.payload = target;
        this.listener = payload;
    }

    @Override
    public final void onDone(boolean success) {
        switch (kind) {

            case 0: {
                ConnectionState state = (ConnectionState) target;
                // On success the device's unit is saved only when the device has both a gateway
                // and a unit, and the device's key is then removed from the domain.
                if (success) {
                    Device device = (Device) payload;
                    if (device.getGateway() != null && device.getUnit() != null) {
                        device.getUnit().save();
                    }
                    ((Domain) state.domain).removeKey(device);
                }

                // Disconnect runs before the listener hears the result, on success and failure
                // alike.
                state.disconnect();
                ((DoneCallback) listener).onDone(success);

                return;
            }

            case 1: {
                MessagingHelper helper = (MessagingHelper) target;
                Callback callback = (Callback) listener;
                // Success posts the network as a value; failure posts an access denied text to the
                // same callback.
                if (success)
                    helper.postResult(new ValueItem((Network2) payload), callback);
                else
                    helper.postResult(new TextItem("Access denied."), callback);

                return;
            }

            case 2: {
                MessagingHelper helper = (MessagingHelper) target;
                Callback callback = (Callback) listener;
                // Same handling as mode 1.
                if (success)
                    helper.postResult(new ValueItem((Network2) payload), callback);
                else
                    helper.postResult(new TextItem("Access denied."), callback);

                return;
            }

            case 3: {
                BluetoothConnector connector = (BluetoothConnector) target;
                BtDeviceConnection device = (BtDeviceConnection) payload;
                Fixture fixture = (Fixture) listener;
                UUID serviceUuid = BluetoothConnector.uuidCa5a;

                // Importing needs both success and a session key; otherwise the device's fixture
                // is marked not found.
                if (success && device.sessionKey != null) {
                    try {
                        fixture.importFromPacket(new VarIntDataInput(device.sessionKey));
                        fixture.loadTime = System.currentTimeMillis();
                        Domain domain = fixture.casa.domain;
                        JSONObject json = fixture.toJson();
                        File file = fixture.getDeviceFile();
                        // The refreshed fixture is written to its device file unless the domain is
                        // closing, but it is marked loaded either way.
                        if (!domain.closing) {
                            UiUtils.writeJson(file, json);
                        }
                        fixture.status = FixtureStatus.FixtureStatusLoaded;
                    } catch (SecurityException | IOException exception) {
                        DeviceLog.error("failed to import fixture from packet  " + UiUtils.toHex(device.sessionKey) + " got:" + exception, exception);
                    } catch (Exception exception) {
                        DeviceLog.error("failed to import fixture from packet " + UiUtils.toHex(device.sessionKey) + " got:" + exception, exception);
                    }
                } else {
                    device.getFixture().status = FixtureStatus.FixtureStatusNotFound;
                }

                DeviceLog.info(connector + "loadedConfig " + device + " " + success);
                // The finished head entry is removed under the queue's lock. remove(0) needs a
                // non-empty queue, and when no entries remain the chain stops.
                synchronized (connector.configQueue) {
                    connector.configQueue.remove(0);
                    if (connector.configQueue.isEmpty())
                        return;
                }

                // The next entry is started only after the lock is released.
                connector.processConfigQueue();

                return;
            }
            case 4: {
                BtDeviceConnection connection = (BtDeviceConnection) target;
                ActionDispatcher dispatcher = (ActionDispatcher) listener;

                // Success with pending bytes appends them as hex to the collector's entries,
                // notifies the collector and keeps the connection; any other outcome continues
                // below.
                if (success) {
                    byte[] data = ((DeviceAction) payload).pendingBytes;
                    if (data != null) {
                        if (dispatcher != null) {
                            JsonCollector collector = (JsonCollector) dispatcher.target;
                            JSONArray entries = (JSONArray) collector.entries;
                            if (entries != null) {
                                entries.put(UiUtils.toHex(data));
                            }
                            collector.onEntryAdded();
                        }
                        return;
                    }
                }

                // Failure, or success without bytes, calls disconnectIfNoGateway and reports the
                // failure to the collector when a dispatcher is present.
                connection.disconnectIfNoGateway();

                if (dispatcher != null) {
                    ((JsonCollector) dispatcher.target).onFailed();
                }

                return;

            }

            case 5: {
                NetworkConfiguration configuration = (NetworkConfiguration) target;
                // The configuration is marked ready to sync first, and the listener's gateway is
                // flushed at the end, whatever the outcome.
                configuration.setReadyToSync(true);

                if (success) {
                    KeyStore pending = configuration.network.pendingKeyStore;
                    if (pending != null) {
                        ConfigEntry entry = (ConfigEntry) payload;
                        int id = entry.id;
                        ConfigType unitType = ConfigType.ConfigTypeUnit;
                        // Commit only the answer to the pending unit configuration revision.
                        if (id == 1283 && pending.revision == entry.revision) {
                            Network2 network = (Network2) pending.owner;
                            // This second check skips the commit if a different pending store
                            // replaced this one in the meantime.
                            if (network.pendingKeyStore == pending) {
                                DeviceLog.info(pending + " commitPhaseThree: " + network);
                                // Promotes the pending store, flags and announces the change, then
                                // tells the store's callback that it succeeded.
                                network.keyStore = pending;
                                network.changed = true;
                                network.pendingKeyStore = null;
                                network.notifyChanged();
                                DoneCallback callback = (DoneCallback) pending.callback;
                                if (callback != null) {
                                    callback.onDone(true);
                                }
                            }
                        }
                    }
                }

                ((BaseGateway) listener).onFlush();

                return;
            }

            case 6: {
                FixtureListPage page = (FixtureListPage) target;
                // Load state becomes 1 on both outcomes; only success saves the unit and records
                // the network as the page's gateway state.
                page.loadState = 1;
                if (success) {
                    ((Unit) payload).save();
                    page.gatewayState = (Network2) listener;
                }
                page.refreshIfVisible();
                return;
            }
            case 7: {
                NetworkPage page = (NetworkPage) target;

                // Only success opens a connecting page launched from the payload view with a 320
                // by 400 rect. The page is then given the gateway, the page's network and an empty
                // selection.
                if (success) {
                    Casa casa = (Casa) page.requireActivity();
                    Class<ConnectingPage> pageClass = ConnectingPage.class;
                    Rect rect = BaseScreenFragment.rectOf(320, 400);
                    ConnectingPage connecting = (ConnectingPage) UI.openPage(casa, "HueGatewayPage", pageClass, true, true,
                            page, (View) payload, rect);
                    Network2 network = page.network;
                    connecting.gateway = (HueGateway) listener;
                    connecting.selectedUnit = network;
                    connecting.selectedUnits = new ArrayList<>();
                }

                return;
            }

            case 8: {
                ControlOptionsPage page = (ControlOptionsPage) target;
                Unit source = (Unit) payload;
                ControlAction action = source.smartSwitch;

                // Copies the smart switch settings of the source unit to every other unit.
                for (Unit unit : (List<Unit>) listener) {
                    if (unit == source)
                        continue;

                    // Runs even on failure. Each other unit gets its own SmartSwitchControl copy,
                    // so units never share one instance, and the source unit is skipped by
                    // reference.
                    SmartSwitchControl control = new SmartSwitchControl(action.owner);
                    control.copyFrom(action);
                    unit.setSmartSwitchConfig(control);
                }

                Casa casa = (Casa) page.requireActivity();
                byte[] table = UiUtils.byteTable;
                casa.getDelegate().invalidateOptionsMenu();

                return;
            }

            case 10: {
                SceneEditPage page = (SceneEditPage) target;
                // Ignores success and refreshes the scene value text found inside the listener's
                // view.
                TextView textView = (TextView) ((View) listener).findViewById(2131297453);
                page.updateValueText((SceneRef) payload, textView);

                return;
            }
            case 9: {
                SceneGridPage page = (SceneGridPage) target;
                if (success) {
                    // Shows the scene details only after success and while the page is visible.
                    if (page.isVisible()) {
                        ((Casa) payload).ui.showDeviceDetails((Scene) listener);
                    }
                }

                return;
            }

            case 11: {
                SceneUnitSelectionPage page = (SceneUnitSelectionPage) target;
                if (success) {
                    // On success site keys are ensured for the network, with a change listener
                    // tied to the page and the site group.
                    SceneChangeListener changeListener = new SceneChangeListener(page, (SiteGroup) listener);
                    ((Network2) payload).ensureSiteKeys(changeListener);
                } else {
                    DeviceLog.info("add network failed to get manager access");
                }
                return;
            }

            case 12: {
                IdentifyBlinker blinker = (IdentifyBlinker) target;
                if (success) {
                    // Renames the unit that has the blinker controller's unit id, doing nothing
                    // when the network has no such unit.
                    int unitId = blinker.controller.getUnitId();
                    Unit unit = ((Network2) payload).findUnitById(unitId);
                    if (unit != null)
                        unit.setName((String) listener);
                }

                return;

            }

            default: {
                LampPage page = (LampPage) target;
                UnitTitle title = (UnitTitle) payload;
                // Ignores success: resets the title's fallback to its unit's state, re-enables the
                // title and restyles the view.
                title.setFallback(title.unit.getState());
                title.setEnabled(true);
                page.styleModeView((TextView) listener);

                return;
            }
        }

    }
}
