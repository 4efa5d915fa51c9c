/*
 * Routes one remote backend request, carried as the JSON payload of a PayloadHolder, into the
 * network model held by a BackendGateway. The constructor fixes a request code, and execute()
 * switches on it. Each branch reads the payload fields it needs, resolves a unit, target group or
 * scene through the gateway's network, and calls the matching controller or model method. Requests
 * that answer the backend (scene creation and saving, luminaire and scene listings) build a JSON
 * callback and send it only when the gateway's session is non-null. Code 6 bundles diagnostics,
 * logging switches, firmware updates and DALI maintenance scheduling, and one payload can trigger
 * several of them in turn.
 */
package app.foreign;



import model.Network2;
import app.model.Scene;
import app.bluetooth.gatt.BaseGateway;
import app.bluetooth.gatt.DaliRequest;
import app.bluetooth.gatt.FirmwareUpdater;
import app.ble.Command;
import app.ble.UnitCommandQueue;
import app.check.ScanTask;
import app.cloud.CloudAutoLogin;
import app.dali.DaliBus;
import app.dali.DaliFullScanTask;
import app.dali.DaliStatusScan;
import app.dali.EnergyScan2;
import app.dali.PeriodicTask;
import app.device.CompositeController;
import app.device.Device;
import app.diagnostics.DiagnosticsCollector;
import app.dispatch.TaskDispatcher;
import app.log.DeviceLog;
import app.model.BaseRecord;
import app.model.Bits128;
import app.model.Cell;
import app.model.Controllable;
import app.model.Fixture;
import app.model.FixtureControl;
import app.model.FirmwareGrade;
import app.model.KeyRole;
import app.model.NetworkScheduler;
import app.model.Parameter;
import app.model.RegularScene;
import app.model.SceneMember;
import app.model.SensorControl;
import app.model.Unit;
import app.model.UnitDetails;
import text.StringFormat;
import app.ui.TaskRunnable;

import android.graphics.Color;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.pages.CallbackAdapter;
import veldenia.ambi.pages.PayloadHolder;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds one gateway to one request code, so an instance runs the same branch of execute() each
 * time it is called; both fields are final and set only by the constructor.
 */
public final class NetworkActionHandler {

    // Selects which backend request execute() handles
    public final int logLevel;
    /**
     * Supplies the network, the reply session and the app object that every branch reads;
     * execute() also reassigns its network field under code 7.
     */
    public final BackendGateway session;

    /**
     * No validation is done here; a code outside 0..23 is accepted and later falls to the default
     * branch of execute().
     */
    public NetworkActionHandler(BackendGateway session, int logLevel) {
        this.logLevel = logLevel;
        this.session = session;
    }

    /**
     * Does nothing when the payload names no known unit. Missing bounds default to 0.0 and 1.0, so
     * a payload with only {"min":0.2} passes min 0.2 and max 1.0 together with the holder's level.
     */
    private void handleSetPosition(PayloadHolder holder) {
        BackendGateway gateway = this.session;
        Unit unit = PayloadHolder.findUnitFromJson(gateway.network, (JSONObject) holder.payload);
        if (unit != null) {
            float value = holder.getLevel();
            float min = (float) ((JSONObject) holder.payload).optDouble("min", 0.0);
            float max = (float) ((JSONObject) holder.payload).optDouble("max", 1.0);
            gateway.network.controller.setPosition(value, min, max, unit);
        }
    }

    /**
     * Resynchronizes only when the backend revision is strictly newer than the local one and the
     * network's changed flag is clear. For example, local 5 and payload 7 syncs, but is skipped
     * while changed is set. A missing revision reads as 0, so it triggers only if the local
     * revision is negative.
     */
    private void handleRefresh(PayloadHolder holder) {
        BackendGateway gateway = this.session;
        int revision = ((JSONObject) holder.payload).optInt("revision");
        Network2 network = gateway.network;
        if (network.revision < revision && !network.changed) {
            DeviceLog.info(gateway.network + " updated");
            gateway.network.synchronize(null);
        }
    }

    /**
     * The "value" string is hex-decoded into raw bytes and handed to the unit's controller for the
     * parameter found by tag. An unknown unit or tag stops it silently, and a missing tag reads as
     * 0.
     */
    private void handleWriteTag(PayloadHolder holder) {
        Unit unit = PayloadHolder.findUnitFromJson(session.network, (JSONObject) holder.payload);
        if (unit != null) {
            int tag = ((JSONObject) holder.payload).optInt("tag");
            String value = ((JSONObject) holder.payload).optString("value");
            Parameter param = unit.mode.findParameter(tag);
            if (param != null) {
                byte[] data = UiUtils.decodeHex(value);
                unit.context.controller.onRaw(param, data, unit);
            }
        }
    }

    /**
     * The tag selects a control by id, and the result is cast to SensorControl before onCommand,
     * so the tag must name a sensor control or the cast throws ClassCastException.
     */
    private void handleRequestTag(PayloadHolder holder) {
        Unit unit = PayloadHolder.findUnitFromJson(session.network, (JSONObject) holder.payload);
        if (unit != null) {
            int tag = ((JSONObject) holder.payload).optInt("tag");
            FixtureControl control = unit.mode.findControlById(tag);
            if (control != null) {
                unit.context.controller.onCommand((SensorControl) control, unit);
            }
        }
    }

    /**
     * Acts on the holder's target group rather than a single unit, so no unit lookup or null check
     * is made here.
     */
    private void handleStop(PayloadHolder holder) {
        holder.getTargetGroup(session.network).stop();
    }

    /**
     * Any level above zero means on: 0.0 turns the output off, while 0.01 turns it on. A missing
     * index reads as 0, so the first output is addressed.
     */
    private void handleUnitPower(PayloadHolder holder) {
        Unit unit = PayloadHolder.findUnitFromJson(session.network, (JSONObject) holder.payload);
        if (unit != null) {
            int index = ((JSONObject) holder.payload).optInt("index");
            boolean on = holder.getLevel() > 0.0f;
            unit.context.controller.onTrigger(unit, index, on);
        }
    }

    /**
     * The switch selects one branch per request code. Codes 17 to 23 delegate to the private
     * helpers above, and any code outside 0..23 falls to the default, which clears the controller.
     */
    public final void execute(PayloadHolder holder) {
        BackendGateway bg = this.session;

        switch (this.logLevel) {
            case 0: {
                // The requesting client name defaults to "-" in the log line; the reset itself
                // takes no payload fields.
                DeviceLog.info("BackendGateway: Restart Network by " + ((JSONObject) holder.payload).optString("client", "-"));
                bg.sendLog("Execute Restart Network");
                bg.network.controller.resetNetwork();
                break;
            }
            case 1: {
                BackendGateway bg1 = bg;
                String name = ((JSONObject) holder.payload).optString("name", null);
                JSONArray sceneOffset = ((JSONObject) holder.payload).optJSONArray("members");
                String requestRef = ((JSONObject) holder.payload).optString("ref", null);
                // Without a "ref" no reply is sent and no scene is created, because the reply must
                // echo the ref.
                if (requestRef == null) break;

                int iconId = ((JSONObject) holder.payload).optInt("icon");
                int argbColor = ((JSONObject) holder.payload).optInt("color");
                JSONObject callback = new JSONObject();
                try {
                    callback.put("ref", requestRef);
                }
                catch (JSONException e) {
                }
                Network2 network = bg1.network;
                // The error starts as the permission message and is overwritten by each validation
                // step. It is set to null only after the scene has been added, so every other path
                // reports one reason.
                String error = "Cannot modify network";
                if (network.hasRole(KeyRole.RoleManager)) {
                    if (name == null) {
                        error = "Missing name";
                    } else if (sceneOffset == null) {
                        error = "Invalid members array";
                    } else {
                        RegularScene scene = new RegularScene(network, network.domain);
                        scene.setName(name);
                        // Only icon ids below 20 that differ from the new scene's default are
                        // applied. A missing icon reads as 0, which is applied when the default
                        // differs.
                        if (iconId < 20 && iconId != scene.icon) {
                            scene.icon = iconId;
                        }
                        // A color of 0, which is also what a missing field reads as, keeps the
                        // scene's default color.
                        if (argbColor != 0) {
                            scene.setArgbColor(argbColor);
                        }
                        int memberCount = sceneOffset.length();
                        if (memberCount > 0) {
                            for (int idx = 0; idx < memberCount; ++idx) {
                                JSONObject member = sceneOffset.optJSONObject(idx);
                                if (member == null) continue;
                                int unitId = member.optInt("unit");
                                Unit unit = network.findUnitById(unitId);
                                Bits128 stateBytes = Bits128.fromHex(member.optString("state", null));
                                // A member is dropped when its unit id is unknown or its hex state
                                // decodes to zero size, so bad entries shrink the scene instead of
                                // failing the request.
                                if (unit == null || stateBytes.size <= 0) continue;
                                SceneMember sm = new SceneMember(stateBytes, unit);
                                SceneMember found = null;
                                // Keeps one member per unit: a repeated unit overwrites the
                                // earlier member's value. For example,
                                // [{unit:4,state:A},{unit:4,state:B}] yields a single member for
                                // unit 4 with B's value.
                                Iterator<SceneMember> iterator = scene.members.iterator();
                                while (iterator.hasNext()) {
                                    SceneMember m = iterator.next();
                                    if (m.unit != sm.unit) continue;
                                    found = m;
                                    break;
                                }
                                if (found != null) {
                                    found.value = sm.value;
                                    continue;
                                }
                                scene.members.add(sm);
                            }
                        }
                        network.addScene(scene, 0, true);
                        try {
                            // The reply carries the id assigned to the new scene together with the
                            // echoed ref; a put failure leaves only the ref.
                            callback.put("scene", scene.sceneId);
                        }
                        catch (JSONException e) {
                        }
                        error = null;
                    }
                }
                if (error != null) {
                    try {
                        callback.put("error", error);
                    }
                    catch (JSONException e) {
                    }
                }
                // With no open session the scene still exists locally, but the backend gets no
                // response.
                if (bg1.session == null) break;
                bg1.session.send("createSceneResponse", callback);
                break;
            }
            case 2: {
                BackendGateway bg2 = bg;
                // Prefers a single unit named in the payload and falls back to the holder's target
                // group when none is found.
                Controllable target = PayloadHolder.findUnitFromJson(bg2.network, (JSONObject) holder.payload);
                if (target == null) {
                    target = holder.getTargetGroup(bg2.network);
                }
                // Only lastLevel == 1 selects turnOn(), which ignores the payload level. Any other
                // value, including a missing one, sets the holder's level directly.
                boolean last = ((JSONObject) holder.payload).optInt("lastLevel", 0) == 1;
                DeviceLog.info(bg2 + " lastlevel " + last + " target " + target);
                if (last) {
                    target.turnOn();
                    break;
                }
                target.setLevelValue(holder.getLevel());
                break;
            }
            case 3: {
                BackendGateway bg3 = bg;
                // The reply echoes the requested scene number. A missing field reads as 0 both
                // here and in the lookup below.
                int sceneIndex = ((JSONObject) holder.payload).optInt("scene");
                JSONObject callback = new JSONObject();
                try {
                    callback.put("scene", sceneIndex);
                }
                catch (JSONException e) {
                }
                Network2 network = bg3.network;
                String error = "Cannot modify network";
                if (network.hasRole(KeyRole.RoleManager)) {
                    Scene target = null;
                    JSONObject payload = (JSONObject) holder.payload;
                    if (payload != null) {
                        target = bg3.network.findScene(payload.optInt("scene", 0));
                    }
                    if (target == null) {
                        error = "Cannot find scene";
                    } else {
                        // On success, save() is called on the scene found by number and the error
                        // is cleared, so the reply holds the scene number without an error.
                        target.save();
                        error = null;
                    }
                }
                if (error != null) {
                    try {
                        callback.put("error", error);
                    }
                    catch (JSONException e) {
                    }
                }
                if (bg3.session == null) break;
                bg3.session.send("deleteSceneResponse", callback);
                break;
            }
            case 4: {
                BackendGateway session = bg;
                JSONArray result = new JSONArray();
                JSONObject callback = new JSONObject();
                try {
                    // Lists only units whose fixture reports itself as a luminaire. Group id and
                    // name are added only when groupId is positive and the group exists, so stale
                    // group ids are left out.
                    for (Unit unit : session.network.getUnits()) {
                        if (!unit.mode.isLuminaire()) continue;
                        JSONObject o = new JSONObject();
                        o.put("id", unit.deviceId);
                        o.put("name", unit.name());
                        o.put("type", unit.type);
                        if (unit.groupId > 0) {
                            Cell group = session.network.findGroupById(unit.groupId);
                            if (group != null) {
                                o.put("group", unit.groupId);
                                o.put("groupName", group.name);
                            }
                        }
                        result.put(o);
                    }
                    callback.put("result", result);
                }
                catch (JSONException e) {
                }
                if (session.session == null) break;
                session.session.send("getLuminairesResponse", callback);
                break;
            }
            case 5: {
                BackendGateway bg4 = bg;
                JSONArray result = new JSONArray();
                JSONObject callback = new JSONObject();
                try {
                    for (Scene s : bg4.network.getScenes()) {
                        // Scenes with a non-zero siteSceneId are excluded from the listing, so
                        // only scenes with siteSceneId 0 are reported.
                        if (s.siteSceneId != 0) continue;
                        result.put(s.toJson(false));
                    }
                    callback.put("result", result);
                }
                catch (JSONException e) {
                }
                if (bg4.session == null) break;
                bg4.session.send("getScenesResponse", callback);
                break;
            }
            case 6: {
                BackendGateway gateway2 = bg;
                JSONObject payload = (JSONObject) holder.payload;
                String diag = payload.optString("diagnostics", null);
                Casa casa = gateway2.app;
                // The labeled block lets a failed gateway-log build jump past the rest of the
                // diagnostics while still running the loadUpdate and dali-diag sections below.
                serviceAction: {
                    if (diag != null) {
                        Network2 network = gateway2.network;
                        // Null and offline networks are reported but do not stop the requested
                        // diagnostic; only the "network" option checks reachability again before
                        // acting.
                        boolean isOnline = network != null && network.controller.isOnline();
                        if (network == null) {
                            gateway2.sendLog("[service action] Network is null?!");
                        } else if (!isOnline) {
                            gateway2.sendLog("[service action] Network is OFFLINE: " + network);
                        }
                        // Network diagnostics run through a DiagnosticsCollector over all units of
                        // the network, reporting through a TaskRunnable bound to this gateway; an
                        // offline network only gets a log line.
                        if (diag.equalsIgnoreCase("network")) {
                            if (network != null && !network.controller.isOnline()) {
                                gateway2.sendLog("[service action] Network is not reachable: ".concat(network.describe()));
                            } else {
                                DiagnosticsCollector collector = new DiagnosticsCollector(network, new TaskRunnable(3, gateway2));
                                gateway2.sendLog("[service action] COLLECTING Network diagnostics");
                                collector.units = network.getUnits();
                                collector.collect();
                            }
                        }
                        else if (!diag.equalsIgnoreCase("device-state") && !diag.equalsIgnoreCase("device-dump")) {
                            if (diag.equalsIgnoreCase("logging")) {
                                String lg = payload.optString("trace", null);
                                // A null or "0" trace turns both flags off. "1" turns logging on,
                                // and "debug" turns on logging and debug output. Any other string
                                // leaves the flags unchanged, but the status line is still sent.
                                if (lg != null && !lg.equals("0") && !lg.equals(0) && !lg.equals(Boolean.FALSE)) {
                                    if (lg.equals("1") || lg.equals(1) || lg.equals(Boolean.TRUE)) {
                                        DeviceLog.logEnabled = true;
                                        DeviceLog.info("LOGGING ON");
                                    } else if ("debug".equals(lg)) {
                                        DeviceLog.logEnabled = true;
                                        DeviceLog.debugEnabled = true;
                                        DeviceLog.info("LOGGING DEBUG-ON");
                                    }
                                } else {
                                    DeviceLog.info("LOGGING OFF");
                                    DeviceLog.logEnabled = false;
                                    DeviceLog.debugEnabled = false;
                                }
                                // Reports the resulting flags back so the backend can confirm the
                                // switch.
                                gateway2.sendLog("[service action] Gateway status (Android): logOn=" + DeviceLog.logEnabled + " logDebug=" + DeviceLog.debugEnabled);
                            }
                            else if (diag.equalsIgnoreCase("gateway-log")) {
                                String appVersion = casa.getAppVersion() + ":" + UiUtils.getDeviceInfo();
                                // The info line combines app version, device info, network uuid
                                // and name; it is used as both the message text and the
                                // diagnostics summary.
                                String info = StringFormat.build(new StringBuilder("Remote diagnostics [Android/").append(appVersion).append("] (gateway log) from network [").append(network.uuid).append("], '"), network.name, "'");
                                JSONObject message = new JSONObject();
                                try {
                                    // The message bundles the vendor variant, app version, network
                                    // description and the current logcat output under
                                    // "diagnostics".
                                    message.put("comment", "Application log").put("variant", casa.appMode.vendor.name()).put("appVersion", appVersion).put("email", "remote-access@vendor.example").put("network", gateway2.network.describe()).put("message", "!!! ".concat(info)).put("diagnostics", new JSONObject().put("info", info).put("network", gateway2.network.toString()).put("log", DeviceLog.readLogcat()));
                                }
                                catch (JSONException e) {
                                    DeviceLog.error(gateway2 + " dumpLog: " + e, e);
                                    // A failed JSON build is logged and skips only the remaining
                                    // diagnostics, not the update and DALI sections that follow.
                                    break serviceAction;
                                }
                                CloudConnector connector = casa.cloudConnector;
                                TaskDispatcher callback = new TaskDispatcher(gateway2, info, holder, 21);
                                // The upload is deferred until the cloud connector is connected; a
                                // second dispatcher, built with the same info and holder, is
                                // passed along to follow it.
                                connector.executeWhenConnected(new TaskDispatcher(connector, message, callback, 18));
                            }
                            else if (diag.equalsIgnoreCase("restart-network")) {
                                CompositeController controller = gateway2.network.controller;
                                if (controller != null) {
                                    // Unlike code 0, this path checks the controller for null
                                    // before resetting.
                                    controller.resetNetwork();
                                }
                            }
                            else if (diag.equalsIgnoreCase("inv")) {
                                try {
                                    BaseGateway bg5 = gateway2.network.controller.bluetoothController;
                                    // Runs only when the network's Bluetooth controller is a
                                    // UnitCommandQueue. The command is parsed from the payload,
                                    // given the unit the payload names, and queued.
                                    if (bg5 instanceof UnitCommandQueue) {
                                        Command cmd = BackendGateway.parseCommand(payload);
                                        cmd.addUnit(PayloadHolder.findUnitFromJson(gateway2.network, payload));
                                        ((UnitCommandQueue) bg5).addToQueue(cmd, true);
                                    }
                                }
                                catch (Exception e) {
                                    // Any exception from parsing or queueing is logged and
                                    // reported back instead of escaping execute().
                                    DeviceLog.error(gateway2 + " inv: " + e, e);
                                    gateway2.sendLog("[service action] inv failed: " + e);
                                }
                            }
                        }
                    }
                }
                // Firmware and fixture updates are read independently of "diagnostics", so one
                // payload can request both.
                String action = payload.optString("loadUpdate", null);
                if (action != null) {
                    Unit unit = PayloadHolder.findUnitFromJson(gateway2.network, (JSONObject) holder.payload);
                    // Requires a known unit that is online; otherwise the reply names the
                    // requested unit id, defaulting to 0, and the unit label or NULL.
                    if (unit != null && unit.online) {
                        String updateChannel = payload.optString("update-channel", null);
                        String appUpdateChannel = casa.domain.updateChannel;
                        // For example, action "FW" with no update-channel and app channel "beta"
                        // logs "Execute update: FW, from [], current channel [beta]".
                        String result = "[service action] Execute update: " + action + ", from [" + (updateChannel != null ? updateChannel : "") + "], current channel [" + (appUpdateChannel == null ? "" : appUpdateChannel) + "]";
                        DeviceLog.info(result);
                        gateway2.sendLog(result);
                        Device device = unit.getDevice();
                        if (device == null) {
                            gateway2.sendLog("[service action] NOT STARTED: Update action / no Device");
                            // Returning here leaves execute() entirely, so a dali-diag in the same
                            // payload is not processed.
                            return;
                        }
                        FirmwareGrade grade = device.getGrade();
                        // The three firmware variants differ only in the two boolean flags passed
                        // to FirmwareUpdater: FW uses false/false, vendorFW uses false/true and
                        // addonFW uses true/false. Each is applied with the requested update
                        // channel.
                        switch (action) {
                            case "fixture": {
                                Fixture fixture = unit.mode;
                                // Refreshes the unit's fixture definition and continues through
                                // ServiceActionCommand, which receives the device, its grade, the
                                // unit and the channel.
                                casa.domain.refreshFixture(fixture, new ServiceActionCommand(gateway2, fixture, device, grade, unit, updateChannel));
                                break;
                            }
                            case "FW": {
                                gateway2.applyTag(new FirmwareUpdater(device, null, grade, false, false), updateChannel);
                                break;
                            }
                            case "vendorFW": {
                                gateway2.applyTag(new FirmwareUpdater(device, null, grade, false, true), updateChannel);
                                break;
                            }
                            case "addonFW": {
                                gateway2.applyTag(new FirmwareUpdater(device, null, grade, true, false), updateChannel);
                                break;
                            }
                            // Any unrecognised action is reported as not started.
                            default: {
                                gateway2.sendLog("[service action] NOT STARTED: Update action");
                            }
                        }
                    } else {
                        gateway2.sendLog("[service action]: Unit is not reachable: " + payload.optInt("unit", 0) + ": " + (unit == null ? "NULL" : unit.getUnitLabel()));
                    }
                }
                // Reuses diag for the DALI option; it is checked independently of the diagnostics
                // and update sections above.
                if ((diag = payload.optString("dali-diag", null)) != null) {
                    // With a unit, its DALI bus cache is reset and marked dirty, and its details
                    // are committed and synced before the scan starts. Without a unit, every unit
                    // in the network is scanned in turn.
                    if (diag.equals("dali-scan")) {
                        Unit unit = PayloadHolder.findUnitFromJson(gateway2.network, (JSONObject) holder.payload);
                        if (unit != null) {
                            DaliBus db = unit.getDaliBus();
                            if (db != null) {
                                db.reset();
                                db.setDirty(true);
                            }
                            UnitDetails details = unit.getDetails();
                            if (details != null) {
                                details.commit();
                                details.syncChanges();
                            }
                            gateway2.sendLog("Executing scan: " + gateway2.network.scanDaliUnit(unit, new CallbackAdapter(gateway2, 18, unit)).toString());
                        } else {
                            gateway2.sendLog("Executing network-wide DALI scan");
                            // Staggers the per-unit scans: the first is posted after 100, and each
                            // next one 30000 later, giving 100, 30100, 60100 and so on.
                            int d = 100;
                            for (Unit u : gateway2.network.getUnits()) {
                                UiUtils.postDelayed(d, casa, new ScanTask(12, gateway2, u, false));
                                d = (int) ((long) d + 30000L);
                            }
                        }
                    }
                    // This chain is tested even after dali-scan. "dali-scan" falls into the
                    // catch-all branch below, where neither erase command matches, so nothing more
                    // happens for it.
                    if (diag.equals("dali-stop-tasks")) {
                        gateway2.network.setMaintenance(false);
                        gateway2.network.showMaintenance();
                    } else if (diag.equals("dali-stop-mt")) {
                        gateway2.network.setMaintenance(false);
                        gateway2.network.showMaintenance();
                    } else if (diag.equals("bt-reconnect")) {
                        // Logs the current Bluetooth gateway, then resets it when network,
                        // controller and gateway are all present.
                        Network2 network = gateway2.network;
                        if (network != null) {
                            CompositeController controller = network.controller;
                            if (controller != null) {
                                BaseGateway bluetooth = controller.bluetoothController;
                                Network2.logNetworkMessage(network, "BT: " + bluetooth);
                                if (bluetooth != null) {
                                    bluetooth.reset();
                                }
                            }
                        }
                    } else if (diag.equals("dali-show-tasks")) {
                        gateway2.network.showMaintenance();
                    } else if (!diag.equals("dali-details-scan") && !diag.equals("dali-energy-scan") && !diag.equals("dali-status-check")) {
                        if (diag.equals("dali-erase-energy")) {
                            // For each unit with details, the energy record's attributes are
                            // cleared, the record is marked dirty and detached, and the details
                            // are marked dirty and synced.
                            for (Unit u : gateway2.network.getUnits()) {
                                UnitDetails details = u.getDetails();
                                if (details != null) {
                                    BaseRecord en = details.details.energy;
                                    if (en != null) {
                                        en.attributes.clear();
                                        en.setDirty(true);
                                        details.details.energy = null;
                                    }
                                    details.markDirty(true, true);
                                    details.syncChanges();
                                }
                            }
                            gateway2.sendLog("Erased */UD/energy/");
                        } else if (diag.equals("dali-erase-cache")) {
                            // For each unit with details, the cached DALI bus is reset and
                            // detached. The details are marked dirty with false as the second
                            // flag, unlike the energy erase, and synced.
                            for (Unit u : gateway2.network.getUnits()) {
                                UnitDetails details = u.getDetails();
                                if (details != null) {
                                    DaliBus db = details.details.dali;
                                    if (db != null) {
                                        db.reset();
                                        details.details.dali = null;
                                    }
                                    details.markDirty(true, false);
                                    details.syncChanges();
                                }
                            }
                            gateway2.sendLog("Erased */UD/DALI/ cache");
                        }
                    } else {
                        // Scan requests switch maintenance on first. "interval" is given in
                        // seconds and converted to milliseconds: 60 gives 60000. A missing or
                        // negative interval gives 7200000, and setInterval records whether one was
                        // supplied.
                        gateway2.network.setMaintenance(true);
                        int cnt = payload.optInt("concurrency", 1);
                        long interval = payload.optLong("interval", -1L);
                        long delay = interval < 0L ? 7200000L : interval * 1000L;
                        Network2 network = gateway2.network;
                        boolean setInterval = interval >= 0L;
                        // With no scheduler nothing is scheduled, though maintenance is still
                        // switched on and shown.
                        if (network.maintenance != null) {
                            if ("dali-details-scan".equals(diag)) {
                                PeriodicTask t = null;
                                for (PeriodicTask task2 : network.maintenance.tasks) {
                                    if (!(task2 instanceof DaliFullScanTask)) continue;
                                    t = (DaliFullScanTask) task2;
                                    break;
                                }
                                if (t != null) {
                                    // An existing task keeps its own positive interval unless the
                                    // payload supplied one. A task at 3600000 with no interval
                                    // stays at 3600000, while interval 10 makes it 10000. Clearing
                                    // activeTask and lastRunTime afterwards lets the scheduler
                                    // pick the task up again.
                                    long newDelay = t.interval > 0L && !setInterval ? t.interval : delay;
                                    t.scheduleAfter(newDelay, 3000L);
                                    NetworkScheduler nm = network.maintenance;
                                    nm.activeTask = null;
                                    nm.lastRunTime = 0L;
                                } else {
                                    NetworkScheduler nm = network.maintenance;
                                    PeriodicTask nt = new DaliFullScanTask(network);
                                    nt.scheduleAfter(delay, 3000L);
                                    nm.addTask(nt);
                                }
                                network.maintenance.updateState();
                            } else if ("dali-energy-scan".equals(diag)) {
                                PeriodicTask t = null;
                                for (PeriodicTask task : network.maintenance.tasks) {
                                    // The energy task is found by its label prefix rather than by
                                    // its class, unlike the other two scans.
                                    if (!task.label.startsWith("MT_SCAN_ENERGY")) continue;
                                    t = task;
                                    break;
                                }
                                if (t != null) {
                                    long newDelay = t.interval > 0L && !setInterval ? t.interval : delay;
                                    t.scheduleAfter(newDelay, 3000L);
                                    // The concurrency becomes the task's count, and zero or
                                    // negative values fall back to 5; the same rule applies to a
                                    // new EnergyScan2.
                                    t.count = cnt <= 0 ? 5 : cnt;
                                    NetworkScheduler nm = network.maintenance;
                                    nm.activeTask = null;
                                    nm.lastRunTime = 0L;
                                } else {
                                    NetworkScheduler nm = network.maintenance;
                                    PeriodicTask nt = new EnergyScan2(network, cnt > 0 ? cnt : 5);
                                    nt.scheduleAfter(delay, 3000L);
                                    nm.addTask(nt);
                                }
                                network.maintenance.updateState();
                            } else if ("dali-status-check".equals(diag)) {
                                PeriodicTask t = null;
                                for (PeriodicTask task22 : network.maintenance.tasks) {
                                    if (!(task22 instanceof DaliStatusScan)) continue;
                                    t = (DaliStatusScan) task22;
                                    break;
                                }
                                if (t != null) {
                                    long newDelay = t.interval > 0L && !setInterval ? t.interval : delay;
                                    t.scheduleAfter(newDelay, 3000L);
                                    NetworkScheduler nm = network.maintenance;
                                    nm.activeTask = null;
                                    nm.lastRunTime = 0L;
                                } else {
                                    NetworkScheduler nm = network.maintenance;
                                    PeriodicTask nt = new DaliStatusScan(network);
                                    nt.scheduleAfter(delay, 3000L);
                                    nm.addTask(nt);
                                }
                                network.maintenance.updateState();
                            }
                        }
                        // Shown for every scan request, whether or not a scheduler existed.
                        gateway2.network.showMaintenance();
                    }
                }
                break;
            }
            case 7: {
                BackendGateway gateway4 = bg;
                // Looks the network up again by uuid without creating one and swaps the gateway's
                // reference when the instance differs, so the rest of this branch uses the current
                // instance.
                Network2 network = gateway4.app.domain.findOrCreateNetwork(gateway4.network.uuid, false);
                if (network != null && gateway4.network != network) {
                    DeviceLog.info("NETWORK instance changed!!! " + gateway4.network + " --> " + network);
                    gateway4.network = network;
                }
                boolean isOnline = gateway4.network.controller.isOnline();
                if (isOnline) {
                    network = gateway4.network;
                    if (network.hasRole(KeyRole.RoleManager)) {
                        gateway4.network.setLogHandler("Received " + ((JSONObject) holder.payload).optString("method", null));
                        Unit unit = PayloadHolder.findUnitFromJson(gateway4.network, (JSONObject) holder.payload);
                        // DALI requests need an online network, the manager role, and a unit that
                        // is online and has a DALI bus; otherwise nothing is done and nothing is
                        // sent back.
                        if (unit != null && unit.online && unit.getDaliBus() != null) {
                            JSONObject payload = (JSONObject) holder.payload;
                            if (payload != null) {
                                DaliBus bus = unit.getDaliBus();
                                byte[] data = null;
                                try {
                                    // The "execute" value is encoded into a 4096-byte buffer and
                                    // trimmed to the bytes written. A JSONException leaves data
                                    // null, so only the memory-bank read below can still run.
                                    ByteBuffer bb = ByteBuffer.allocate(4096);
                                    BackendGateway.encodeValue(bb, payload.opt("execute"));
                                    data = Arrays.copyOf(bb.array(), bb.position());
                                }
                                catch (JSONException e) {
                                }
                                if (data != null && data.length >= 2) {
                                    DaliRequest trs2 = bus.enqueueRequest(false, new CallbackAdapter(gateway4, 17, holder));
                                    // At least two bytes are needed. data.length / 2 is passed as
                                    // both counts, so 6 bytes give 3, and 7 bytes also give 3,
                                    // with the last byte not counted.
                                    trs2.queueCommand(data, 0, data.length / 2, 0, data.length / 2);
                                    gateway4.network.setLogHandler("DALI EXECUTE: " + UiUtils.toHex(data));
                                }
                                // A memory-bank read is independent of the execute bytes and runs
                                // only when memoryBank is zero or more.
                                int membank = payload.optInt("memoryBank", -1);
                                if (membank >= 0) {
                                    int address = payload.optInt("address");
                                    int start = payload.optInt("start", 0) & 0xFF;
                                    // start is masked to 0..255, and end defaults to start + 14
                                    // capped at 255. Start 16 with no end reads 14 entries, and
                                    // start 250 reads 5.
                                    int end = payload.optInt("end", Math.min(255, start + 14));
                                    int count = Math.min(255, end) - start;
                                    DaliRequest trs3 = bus.enqueueRequest(false, null);
                                    // The callback keeps the holder, bank, range and request so
                                    // the read result can be matched to this backend request.
                                    ReadMemoryCallback mcallback = new ReadMemoryCallback(gateway4, holder, membank, start, count, trs3);
                                    trs3.readMembankWithCallback(address, membank, start, count, mcallback);
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 8: {
                BackendGateway bg6 = bg;
                JSONObject payload = (JSONObject) holder.payload;
                if (payload == null) break;
                Controllable unit = holder.getTargetGroup(bg6.network);
                // x and y together take precedence and return before any color handling.
                if (payload.has("x") && payload.has("y")) {
                    float x = (float) payload.optDouble("x");
                    float y = (float) payload.optDouble("y");
                    unit.setXY(x, y);
                    break;
                }
                int rgb;
                if (payload.has("hue") && payload.has("sat")) {
                    float hue = (float) payload.optDouble("hue");
                    float sat = (float) payload.optDouble("sat");
                    // Hue and saturation are normalized, hue is scaled to degrees and capped, and
                    // HSV value is fixed at 1.0, so the resulting color is always at full
                    // brightness.
                    float hueDg = Math.min(UiUtils.normalize(hue) * 360.0f, 359.7647f);
                    float val = UiUtils.normalize(sat);
                    float[] hsv = new float[]{hueDg, val, 1.0f};
                    rgb = Color.HSVToColor(hsv);
                } else {
                    // Without hue and saturation the integer "color" is used; a missing one reads
                    // as 0.
                    rgb = payload.optInt("color", 0);
                }
                unit.setColorMode(rgb);
                break;
            }
            case 9: {
                BackendGateway gateway5 = bg;
                int temp = ((JSONObject) holder.payload).optInt("temp", 0);
                Controllable target = holder.getTargetGroup(gateway5.network);
                // The integer "temp" field, defaulting to 0, is passed to setBrightness on the
                // holder's target group.
                target.setBrightness(temp);
                break;
            }
            case 10: {
                BackendGateway bg7 = bg;
                Unit unit = PayloadHolder.findUnitFromJson(bg7.network, (JSONObject) holder.payload);
                if (unit == null) break;
                // Nothing happens when the payload names no known unit.
                bg7.network.controller.onAttach(unit);
                break;
            }
            case 11: {
                Controllable target = holder.getTargetGroup(bg.network);
                // The holder's level is applied to the target group; codes 12 and 13 pass the same
                // level to setFade and setAlpha.
                target.setVolume(holder.getLevel());
                break;
            }
            case 12: {
                Controllable target = holder.getTargetGroup(bg.network);
                target.setFade(holder.getLevel());
                break;
            }
            case 13: {
                Controllable target = holder.getTargetGroup(bg.network);
                target.setAlpha(holder.getLevel());
                break;
            }
            case 14: {
                BackendGateway gateway6 = bg;
                Scene target = null;
                Network2 network = gateway6.network;
                JSONObject payload = (JSONObject) holder.payload;
                if (payload != null) {
                    target = network.findScene(payload.optInt("scene", 0));
                }
                // An unknown scene number, or a missing payload, is ignored without a reply.
                if (target == null) break;
                target.setLevel(holder.getLevel());
                break;
            }
            case 15: {
                BackendGateway gateway7 = bg;
                Unit unit = PayloadHolder.findUnitFromJson(gateway7.network, (JSONObject) holder.payload);
                if (unit == null) break;
                String stateHex = ((JSONObject) holder.payload).optString("state", null);
                Bits128 state = Bits128.fromHex(stateHex);
                Scene scene = null;
                Network2 n = gateway7.network;
                JSONObject payload = (JSONObject) holder.payload;
                if (payload != null) {
                    // The scene stays null when the payload's scene number is unknown, and the
                    // state is still applied with a null scene.
                    scene = n.findScene(payload.optInt("scene", 0));
                }
                unit.setState(state, scene);
                break;
            }
            case 16: {
                BackendGateway gateway8 = bg;
                JSONObject payload = (JSONObject) holder.payload;
                if (payload == null) break;
                JSONArray units = payload.optJSONArray("units");
                if (units == null) break;
                int unitCount = units.length();
                // Only a non-empty "units" array is handed on; the work runs on the UI thread
                // through CloudAutoLogin with the gateway, the count and the array.
                if (unitCount <= 0) break;
                gateway8.network.domain.casa.runOnUiThread(new CloudAutoLogin(gateway8, unitCount, units, 5));
                break;
            }
            case 17: {
                handleSetPosition(holder);
                break;
            }
            case 18: {
                handleRefresh(holder);
                break;
            }
            case 19: {
                BackendGateway gateway9 = bg;
                Unit unit = PayloadHolder.findUnitFromJson(gateway9.network, (JSONObject) holder.payload);
                if (unit == null) break;
                int tag = ((JSONObject) holder.payload).optInt("tag");
                Parameter param = unit.mode.findParameter(tag);
                if (param == null) break;
                // Like the tag write and request below, an unknown unit or parameter tag ends the
                // request silently.
                unit.context.controller.onMessage(param, unit);
                break;
            }
            case 20: {
                handleWriteTag(holder);
                break;
            }
            case 21: {
                handleRequestTag(holder);
                break;
            }
            case 22: {
                handleStop(holder);
                break;
            }
            case 23: {
                handleUnitPower(holder);
                break;
            }
            default: {
                // Reached by any code outside 0..23.
                bg.network.controller.onClear();
            }
        }
    }
}
