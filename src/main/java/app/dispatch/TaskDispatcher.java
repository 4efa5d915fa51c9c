/*
 * Bundles many unrelated callbacks into one object. The kind field chooses a branch inside the
 * switching methods, and the three Object slots hold the values captured for that branch, with
 * types that depend on kind and on the method called. It covers several paths: persisting and
 * reading transport events and drop metrics in SQLite, saving a refreshed messaging token, sending
 * cloud delete and feedback requests, handling results from network, fixture, firmware and login
 * requests, and page callbacks that edit scenes or request admin roles. storeEvent creates a
 * second dispatcher of kind 2 and runs its apply inside a database transaction. run2 runs either a
 * captured Runnable or a queue step.
 */
package app.dispatch;




import model.Network2;
import app.model.SiteGroup;
import app.model.Scene;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.actions.MappingFunction;
import app.bluetooth.gatt.DataCallback;
import app.bluetooth.gatt.DoneCallback;
import app.cloud.network.CloudRequest;
import app.cloud.network.ConfirmCallback;
import app.cloud.network.NetworkCallback;
import app.cloud.network.ResponseCallback;
import app.cloud.network.ResultCallback;
import app.cloud.network.SetSiteRole;
import app.cloud.network.StatusMapper;
import app.dali.Dali2DeviceReader;
import app.dali.DaliDevice;
import app.dispatch2.ActionTask;
import app.foreign.BackendGateway;
import app.gateway.EventService;
import app.log.DeviceLog;
import app.messaging.FormState;
import app.messaging.MessagingBroadcaster;
import app.messaging.MessagingHelper;
import app.messaging.TokenEntry;
import app.storage.CursorRowMapper;
import app.storage.EventStoreConfig;
import app.storage.SqliteStore;
import app.storage.StoreOperation;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;
import app.ui.dialog.ShapedDialogBuilder;
import app.ui2.HostActivity;
import appinstance.AppInstance;
import veldenia.ambi.R;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.gateway.cloud.RigadoConnector;
import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.ActionHandler;
import veldenia.ambi.pages.BaseUnitPage;
import veldenia.ambi.pages.CallbackAdapter2;
import veldenia.ambi.pages.CellListFragment;
import veldenia.ambi.pages.DaliDevicePage;
import veldenia.ambi.pages.DeviceAssignFragment;
import veldenia.ambi.pages.ItemsListener;
import veldenia.ambi.pages.DialogClickListener4;
import veldenia.ambi.pages.NetworkDialogClickListener;
import veldenia.ambi.pages.NetworkHistoryPage;
import veldenia.ambi.pages.NetworkResultCallback;
import veldenia.ambi.pages.DialogActionListener;
import veldenia.ambi.pages.PageTask3;
import veldenia.ambi.pages.PairingCallback;
import veldenia.ambi.pages.SceneCreateCallback;
import veldenia.ambi.pages.SceneEditPage;
import veldenia.ambi.pages.SceneUnitSelectionPage;
import veldenia.ambi.pages.PayloadHolder;
import veldenia.ambi.pages.SitePrivilegesPage;
import veldenia.ambi.pages.UnitMatcher;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.network.items.NetworkHistoryItem;
import veldenia.ambi.util.UiUtils;

import com.google.android.gms.internal.measurement.P1_2;
import app.messaging.MessagingInstance;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Priority;

import app.model.ControllerStatus;
import app.model.DialogClickListener;
import app.model.FirmwareGrade;
import app.model.FirmwareListener;
import app.model.FirmwarePackage;
import app.model.Fixture;
import app.model.KeyRole;
import app.model.NodeListener;
import app.model.SceneCondition;
import app.model.SceneRef;
import app.model.SceneType;

import errors.ErrorLog;

import functional.Mapper;

import futures.ResultFuture;
import futures.TokenSource;

import handlers.RoleResultHandler;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.google.android.datatransport.runtime.util.PriorityMapping;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.firebase.transport.LogSourceMetrics;
import metrics.GlobalLogResult;
import metrics.MetricsState;
import metrics.StorageInfo;
import metrics.StorageStats;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import scheduling.ResultListener;

import tasks.ActionFilter;

import com.google.android.datatransport.runtime.logging.Logging;
import taskutil.PendingRunnable;
import taskutil.TaskUtils;
import app.task.TaskQueue;

import tokenstore.TokenStore;

import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

public final class TaskDispatcher implements Mapper, ResultListener, StoreOperation, TokenSource, app.dali.ResultCallback, ActionHandler, ResultCallback, SceneCreateCallback, ItemsListener, NodeListener, ConfirmCallback, ResponseCallback, DataCallback {
    /**
     * Selects the branch in onConfirm, onResult(int, Object), apply and handle. Kind 16 is the
     * network delete in onConfirm, 23 is the login result in onResult, and 2 and 3 are the event
     * insert and event read in apply. Methods that do not switch ignore it.
     */
    public final int kind;
    /**
     * The three slots below are cast to whatever types the chosen method and kind expect, so the
     * arguments passed to a constructor must match the branch that will read them, or a
     * ClassCastException follows.
     */
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    /**
     * Leaves primary null, so run2 always takes its queue branch: it calls prepare on the
     * TaskQueue and then runs the PendingRunnable.
     */
    public TaskDispatcher(TaskQueue secondary, PendingRunnable tertiary) {
        this.kind = 0;
        this.primary = null;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    /**
     * The arguments come in the order primary, tertiary, secondary, which differs from the field
     * order. For example, storeEvent passes (store, event, context, 2), so apply case 2 finds the
     * EventInternal in tertiary and the TransportContext in secondary.
     */
    public TaskDispatcher(Object primary, Object tertiary, Object secondary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.tertiary = tertiary;
        this.secondary = secondary;
    }

    /**
     * Fixes kind to 23, the login-result branch of onResult. The network goes in primary and the
     * string in secondary, which that branch later passes to both login-failure dialog listeners.
     */
    public TaskDispatcher(Network2 primary, String secondary) {
        this.kind = 23;
        this.primary = primary;
        this.tertiary = null;
        this.secondary = secondary;
    }

    /**
     * Passes the page, device and view captured in the slots, together with the delivered value
     * and flag, straight to DaliDevicePage.onAddressClick.
     */
    @Override
    public void onResult(Object obj, boolean z) {
        View view = (View) this.secondary;
        DaliDevicePage.onAddressClick((DaliDevicePage) this.primary, (DaliDevice) this.tertiary, view, z, obj);
    }

    @Override
    public void onData(byte[] data) {
        // Decodes two scaled readings from one byte array. The first is read from offset 1 with
        // its decimal exponent in data[0]. The second is read from offset 8 with its exponent in
        // data[7]. Each is reported under the name held in tertiary or secondary.
        Dali2DeviceReader dali2DeviceReader = (Dali2DeviceReader) this.primary;
        long readUnsigned = UiUtils.readUnsigned(data, 1, 6);
        long readUnsigned2 = UiUtils.readUnsigned(data, 8, 4);
        // Java bytes are signed, so the exponent can be negative. For example, data[0] = -2 gives
        // a factor of 0.01, which turns a raw value of 1234 into 12.34.
        double pow = StrictMath.pow(10.0d, data[0]);
        double pow2 = StrictMath.pow(10.0d, data[7]);
        // 281474976710654 is 2^48 - 2, so the raw values 2^48 - 2 and 2^48 - 1 are never reported.
        // Any smaller value is scaled and passed on.
        if (readUnsigned < 281474976710654L) {
            dali2DeviceReader.notifyValue(readUnsigned * pow, (String) this.tertiary, null);
        }
        // The same cut-off for the second field: 4294967294 is 2^32 - 2, so the two highest 32-bit
        // values are skipped.
        if (readUnsigned2 < 4294967294L) {
            dali2DeviceReader.notifyValue(readUnsigned2 * pow2, (String) this.secondary, null);
        }
    }

    @Override
    public final ResultFuture onTokenRefresh(Object obj) {
        // Writes the new token to the token preferences, may broadcast it, and returns a future
        // that has already completed with that token. The cached entry in secondary is used only
        // to decide whether the token changed.
        MessagingInstance messaging = (MessagingInstance) this.primary;
        String scope = (String) this.tertiary;
        TokenEntry cachedEntry = (TokenEntry) this.secondary;
        String token = (String) obj;
        TokenStore tokenStore = MessagingInstance.c(messaging.b);
        AppInstance appInstance = messaging.a;
        appInstance.ensureActive();
        // Only the app named "[DEFAULT]" gets an empty prefix. For the default app with scope "S",
        // the stored key is "|T|S|*". Any other app's key starts with its getKey() value.
        String keyPrefix = "[DEFAULT]".equals(appInstance.name) ? "" : appInstance.getKey();
        String appVersion = messaging.h.getAppVersion();
        // Holding the store's lock keeps the encode-and-commit pair from interleaving with other
        // writers that lock the same store. commit writes synchronously, so the value is saved
        // before the lock is released.
        synchronized (tokenStore) {
            String encoded = TokenEntry.encode(token, appVersion, System.currentTimeMillis());
            // If encode returns null, nothing is written, but the change check and the returned
            // future below still proceed.
            if (encoded != null) {
                SharedPreferences.Editor editor = ((SharedPreferences) tokenStore.preferences).edit();
                editor.putString(keyPrefix + "|T|" + scope + "|*", encoded);
                editor.commit();
            }
        }
        // Only a changed token is announced, and only for the default app
        if (cachedEntry == null || !token.equals(cachedEntry.token)) {
            AppInstance defaultCheck = messaging.a;
            defaultCheck.ensureActive();
            if ("[DEFAULT]".equals(defaultCheck.name)) {
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    defaultCheck.ensureActive();
                    Log.d("FirebaseMessaging", "Invoking onNewToken for app: " + defaultCheck.name);
                }
                Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN");
                intent.putExtra("token", token);
                new MessagingBroadcaster(messaging.b).send(intent);
            }
        }
        // The token is returned even when it matched the cached one and no broadcast was sent.
        return TaskUtils.completed(token);
    }

    @Override
    public final void onItemsChanged(Casa casa, List list) {
        // Acts only when exactly one item comes back and that item is a Scene. An empty list, a
        // null list or a larger selection leaves the condition unchanged.
        SceneEditPage sceneEditPage = (SceneEditPage) this.primary;
        if (list != null && list.size() == 1) {
            Object item = list.get(0);
            if (item instanceof Scene) {
                Scene scene = (Scene) item;
                SceneRef sceneRef = new SceneRef(casa, scene);
                // A scene picked here is added as a conditional reference with a starting duration
                // of 10, which onSceneCreated can later overwrite.
                sceneRef.sceneType = SceneType.SceneTypeConditional;
                sceneRef.duration = 10;
                SceneCondition sceneCondition = (SceneCondition) this.tertiary;
                // The list of references is extended and then passed back through setConditions,
                // so the condition gets the updated list whether or not getSceneRefs returned its
                // own storage.
                ArrayList conditions = sceneCondition.getSceneRefs();
                conditions.add(sceneRef);
                sceneCondition.setConditions(conditions);
                // The conditions container is found two parents above the view held in secondary,
                // so that view must stay nested at that depth inside the row that holds
                // R.id.conditions.
                sceneEditPage.populateItems(casa, (ViewGroup) ((View) ((View) this.secondary).getParent().getParent()).findViewById(R.id.conditions));
            }
        }
    }

    @Override
    public final void onNodeChanged(Network2 network) {
        // Starts a role change only when it can reach a target. A site needs a signed-in user;
        // without a site, the page's network must have an id. For example, a site with no user, or
        // no site and a network without an id, falls through to status 1.
        SitePrivilegesPage sitePrivilegesPage = (SitePrivilegesPage) this.primary;
        CloudConnector cloudConnector = sitePrivilegesPage.domain.cloudConnector;
        SiteGroup site = sitePrivilegesPage.site;
        Network2 siteNetwork = sitePrivilegesPage.network;
        ResultCallback resultCallback = (ResultCallback) this.secondary;
        if ((site == null || cloudConnector.domain.user != null) && (site != null || siteNetwork != null && siteNetwork.id != null)) {
            String role = (String) this.tertiary;
            if (role != null) {
                // In the success path the callback is not called here; the SetSiteRole request
                // receives it and reports the result once the connector runs it.
                cloudConnector.executeWhenConnected(new SetSiteRole(cloudConnector, site, siteNetwork, role, resultCallback));
                return;
            }
        }
        // A null role also reaches this point, so a missing role is reported the same way as a
        // missing target.
        if (resultCallback != null) {
            resultCallback.onResult(1, null);
        }
    }

    @Override
    public final void onConfirm(boolean z) {
        // Each branch runs its request only when the user confirmed. A refusal reports status 6,
        // and an exception while building or starting the request reports status 1. A null
        // callback simply receives nothing.
        switch (this.kind) {
            case 16:
                Network2 network = (Network2) this.tertiary;
                CloudConnector cloudConnector = (CloudConnector) this.primary;
                ResultCallback resultCallback = (ResultCallback) this.secondary;
                if (z) {
                    try {
                        // The path is resolved against baseUrl by java.net.URL rules, so the
                        // trailing slash of the base path decides whether "network/<id>" is
                        // appended or replaces the last segment.
                        URL url = new URL(cloudConnector.baseUrl, "network/" + network.id);
                        CloudRequest cloudRequest = new CloudRequest(url, cloudConnector);
                        cloudRequest.setSession(network.session);
                        cloudRequest.method = "DELETE";
                        cloudRequest.setEmptyBody();
                        // Success and error go to two NetworkCallback instances that share the
                        // network and callback and differ only in the number 6 or 7.
                        cloudRequest.responseHandler = new NetworkCallback(network, resultCallback, 6);
                        cloudRequest.errorCallback = new NetworkCallback(network, resultCallback, 7);
                        cloudRequest.start();
                        return;
                    } catch (Exception e) {
                        DeviceLog.error("removeNetwork failed, network=" + network + " got:" + e, e);
                        if (resultCallback != null) {
                            resultCallback.onResult(1, null);
                            return;
                        }
                        return;
                    }
                }
                if (resultCallback != null) {
                    resultCallback.onResult(6, null);
                    return;
                }
                return;
            // Any kind other than 16 sends the JSON in tertiary as a POST feedback request, with
            // StatusMapper 14 and 15 handling the reply.
            default:
                JSONObject jSONObject = (JSONObject) this.tertiary;
                CloudConnector cloudConnector2 = (CloudConnector) this.primary;
                ResultCallback resultCallback2 = (ResultCallback) this.secondary;
                if (z) {
                    try {
                        URL url2 = new URL(cloudConnector2.baseUrl, "feedback");
                        CloudRequest cloudRequest2 = new CloudRequest(url2, cloudConnector2);
                        cloudRequest2.method = "POST";
                        cloudRequest2.setJsonBody(jSONObject);
                        cloudRequest2.responseHandler = new StatusMapper(resultCallback2, 14);
                        cloudRequest2.errorCallback = new StatusMapper(resultCallback2, 15);
                        cloudRequest2.start();
                        return;
                    } catch (Exception e2) {
                        ErrorLog.logException("sendFeedback failed ", e2, e2);
                        if (resultCallback2 != null) {
                            resultCallback2.onResult(1, null);
                            return;
                        }
                        return;
                    }
                }
                if (resultCallback2 != null) {
                    resultCallback2.onResult(6, null);
                    return;
                }
                return;
        }
    }

    @Override
    public void onResult(int status, Object result) {
        // Each case reads its own slots. Status 8 is the value most branches treat as the success
        // path; the default branch ignores status entirely.
        switch (this.kind) {
            case 8: {
                NetworkHistoryPage networkHistoryPage = (NetworkHistoryPage) this.primary;
                // Anything but status 8 refreshes the history list and shows the string resource
                // on the activity's UI thread through ActionTask.
                if (status == 8) {
                    JSONObject jSONObject = (JSONObject) result;
                    UiUtils.suppressed = false;
                    Network2 network = (Network2) this.tertiary;
                    NetworkHistoryItem networkHistoryItem = (NetworkHistoryItem) this.secondary;
                    // With no JSON body there is nothing to review, so the restore runs at once.
                    if (jSONObject == null) {
                        networkHistoryPage.restoreFromHistory(network, networkHistoryItem);
                    } else {
                        JSONArray optJSONArray = jSONObject.optJSONArray("conflictingDevices");
                        JSONArray optJSONArray2 = jSONObject.optJSONArray("replacedDevices");
                        JSONArray optJSONArray3 = jSONObject.optJSONArray("addedDevices");
                        JSONArray optJSONArray4 = jSONObject.optJSONArray("removedDevices");
                        StringBuilder sb = new StringBuilder();
                        // Conflicting devices take precedence: when that array is non-empty, only
                        // it is listed. Otherwise the replaced, added and removed lists are
                        // appended together, and appendNames receives a null array for any key
                        // that is absent.
                        if (optJSONArray != null && optJSONArray.length() > 0) {
                            networkHistoryPage.appendNames(sb, 2131821751, optJSONArray);
                        } else if (optJSONArray2 != null && optJSONArray2.length() > 0 || optJSONArray3 != null && optJSONArray3.length() > 0
                                || optJSONArray4 != null && optJSONArray4.length() > 0) {
                            networkHistoryPage.appendNames(sb, 2131821754, optJSONArray2);
                            networkHistoryPage.appendNames(sb, 2131821750, optJSONArray3);
                            networkHistoryPage.appendNames(sb, 2131821753, optJSONArray4);
                        }
                        // Text in the builder means there is something to review, so a dialog asks
                        // before restoring. An empty result restores without asking.
                        if (sb.length() > 0) {
                            ShapedDialogBuilder alertBuilder = UiUtils.createAlertDialog((Casa) networkHistoryPage.requireActivity(), 2131821755, null, -1,
                                    sb.toString(), 2131820695, new DialogClickListener4(networkHistoryPage, network, networkHistoryItem, 3), 2131820638,
                                    new DialogActionListener(4, networkHistoryPage));
                            UiUtils.show((Casa) networkHistoryPage.requireActivity(), "resolveConflict", alertBuilder, true);
                        } else {
                            networkHistoryPage.restoreFromHistory(network, networkHistoryItem);
                        }
                    }
                } else {
                    networkHistoryPage.refreshHistory();
                    String stringRes = networkHistoryPage.getString(2131821756);
                    ((Casa) networkHistoryPage.requireActivity()).runOnUiThread(new ActionTask(networkHistoryPage, 20, stringRes));
                }
                return;
            }
            case 9: {
                ActionFilter actionFilter = new ActionFilter(22);
                RigadoConnector rigadoConnector = (RigadoConnector) this.tertiary;
                ControllerStatus controllerStatus = (ControllerStatus) this.secondary;
                String str = controllerStatus.serial;
                JSONObject jSONObject2 = new JSONObject();
                try {
                    // The TIME entry is added only when the status has a time configuration.
                    // Otherwise an empty JSON object is still posted. The status argument is ignored here.
                    if (controllerStatus.time != null) {
                        jSONObject2.put("type", "TIME");
                        jSONObject2.put("settings", controllerStatus.time.toJson());
                    }
                } catch (JSONException e) {
                    DeviceLog.error("failed export time ", e);
                }
                rigadoConnector.postConfiguration(str, jSONObject2, actionFilter);
                return;
            }
            case 13: {
                SitePrivilegesPage sitePrivilegesPage = (SitePrivilegesPage) this.primary;
                String message = (String) this.secondary;
                // The page update is posted to the activity's UI thread, carrying the status,
                // result and message.
                Activity activity = (Casa) this.tertiary;
                activity.runOnUiThread(new PageTask3(sitePrivilegesPage, status, result, message, activity, 0));
                return;
            }
            case 17: {
                CloudConnector cloudConnector = (CloudConnector) this.primary;
                Fixture fixture = (Fixture) this.tertiary;
                ResultCallback resultCallback = (ResultCallback) this.secondary;
                // On status 8 the fixture is refreshed from the returned JSON and written to its
                // device file, unless the domain is closing.
                if (status == 8) {
                    // The timestamp is captured before the import so the cached icon can be kept
                    // when the import leaves the time unchanged.
                    long timeBefore = fixture.time;
                    fixture.importFromJson((JSONObject) result);
                    Casa casa = fixture.casa;
                    Domain domain = casa.domain;
                    JSONObject exportToJson = fixture.toJson();
                    File deviceFile = fixture.getDeviceFile();
                    if (!domain.closing) {
                        UiUtils.writeJson(deviceFile, exportToJson);
                    }
                    long timeAfter = fixture.time;
                    // A changed or missing timestamp invalidates the cached images
                    if (timeAfter == 0L || timeBefore != timeAfter) {
                        fixture.icon = null;
                        fixture.iconData = null;
                        if (!casa.domain.closing && !fixture.getIconFile().delete()) {
                            DeviceLog.info(fixture + " invalidateImages: failed to delete " + fixture.getIconFile());
                        }
                    }
                    // When the images were cleared, the icon is loaded and the callback is handed
                    // to that load. Otherwise the fixture is reported at once with status 8.
                    if (fixture.icon == null && fixture.iconData == null) {
                        cloudConnector.loadFixtureIcon(fixture, resultCallback);
                    } else if (resultCallback != null) {
                        resultCallback.onResult(8, fixture);
                    }
                } else {
                    // Every failing status except 4 resets loadTime to 0, and the callback
                    // receives the same status with a null result.
                    if (status != 4) {
                        fixture.loadTime = 0L;
                    }
                    if (resultCallback != null) {
                        resultCallback.onResult(status, null);
                    }
                }
                return;
            }
            case 19:
                // Only an Integer result is handled. It becomes the network's revision before the
                // network is detached from the site. Any other result returns without calling the
                // callback.
                if (result instanceof Integer) {
                    int intValue = (Integer) result;
                    Network2 network = (Network2) this.primary;
                    network.revision = intValue;
                    SiteGroup site = (SiteGroup) this.tertiary;
                    // The contains check prevents a second removal or change notification when the
                    // network has already left the site.
                    if (site.networks.contains(network)) {
                        site.networks.remove(network);
                        site.updateMaxIds();
                        network.setSite(null, true);
                        site.domain.notifyChanged();
                    }
                    ResultCallback resultCallback2 = (ResultCallback) this.secondary;
                    if (resultCallback2 != null) {
                        resultCallback2.onResult(8, null);
                    }
                }
                return;
            case 21: {
                String info = (String) this.tertiary;
                PayloadHolder serviceRequest = (PayloadHolder) this.secondary;
                BackendGateway backendGateway = (BackendGateway) this.primary;
                JSONObject jSONObject3 = new JSONObject();
                try {
                    // The reply copies "ref" from the request payload so it can be matched to the
                    // service action. If building the JSON fails, the error is logged and nothing
                    // is sent.
                    jSONObject3.put("response-to", "serviceAction").put("message", "Uploading gateway log")
                            .put("info", info).put("ref", ((JSONObject) serviceRequest.payload).opt("ref"));
                } catch (JSONException e6) {
                    DeviceLog.error(backendGateway + " respond: networkLog " + e6, e6);
                    return;
                }
                backendGateway.session.send("networkLog", jSONObject3);
                return;
            }
            case 22: {
                Domain domain2 = (Domain) this.primary;
                // Other statuses, or a non-byte-array result, return without notifying the
                // listener.
                if (status == 8 && result instanceof byte[]) {
                    byte[] bArr = (byte[]) result;
                    FirmwarePackage firmwarePackage = new FirmwarePackage(bArr);
                    boolean stored = false;
                    // The download is written to the firmware file for the grade in tertiary only
                    // when the package passed. The listener gets null both for a failed check and
                    // for a failed write.
                    if (firmwarePackage.passed && domain2.writeFile(domain2.getFirmwareFile((FirmwareGrade) this.tertiary), bArr)) {
                        stored = true;
                    }
                    FirmwareListener firmwareListener = (FirmwareListener) this.secondary;
                    if (firmwareListener != null) {
                        firmwareListener.onFirmwarePackage(stored ? firmwarePackage : null);
                    }
                }
                return;
            }
            case 23: {
                Network2 network = (Network2) this.primary;
                // On a successful login, a gateway query runs first when the token matches, and
                // then notifyLogin is called with the done callback from tertiary.
                if (status == 8) {
                    P1_2 gatewayRequest = new P1_2(network);
                    String password = network.loginPassword;
                    // The login password is copied into the request only in the matching case,
                    // just before getGateways is called with the network's gateway token.
                    if (network.matchGatewayToken(new MappingFunction(23))) {
                        gatewayRequest.r = password;
                        network.domain.casa.rigadoConnector.getGateways(network.gatewayToken, new CallbackAdapter2(15, gatewayRequest));
                    }
                    network.notifyLogin((DoneCallback) this.tertiary, true);
                } else {
                    // On failure, a dialog is shown. Its positive and negative buttons both
                    // receive the string from secondary and the network, and are told apart by
                    // kinds 0 and 1.
                    UiUtils.suppressed = false;
                    Domain domain3 = network.domain;
                    Casa casa = domain3.casa;
                    String str3 = (String) this.secondary;
                    ShapedDialogBuilder alertDialog = UiUtils.createAlertDialog(casa, 2131821655, null, -1, "", 2131820696,
                            new DialogClickListener(0, str3, network), 2131820638, new NetworkDialogClickListener(network, 6));
                    alertDialog.setNegativeButton(2131820694, new DialogClickListener(1, str3, network));
                    UiUtils.show(domain3.casa, "notifyLoginFailure", alertDialog, false);
                }
                return;
            }
            default: {
                // The fallback branch, for any kind not listed above, passes the network in
                // tertiary and the callback in secondary to the network in primary, whatever the
                // status.
                ResultCallback transferCallback = (ResultCallback) this.secondary;
                ((Network2) this.primary).downloadImages((Network2) this.tertiary, transferCallback);
                return;
            }
        }
    }

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 2: {
                SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj;
                SqliteStore sqliteStore = (SqliteStore) this.primary;
                // Used size is page_size times page_count. For example, 4096 bytes times 2500
                // pages gives 10,240,000 bytes. At or above the configured maximum, one CACHE_FULL
                // drop is recorded and -1 is returned without inserting anything.
                long pageCount = sqliteStore.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long usedBytes = sqliteStore.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                EventStoreConfig eventStoreConfig = sqliteStore.config;
                EventInternal logEvent = (EventInternal) this.tertiary;
                if (usedBytes >= eventStoreConfig.maxStorageSizeInBytes) {
                    sqliteStore.recordDrop(1L, LogEventDropped.Reason.CACHE_FULL, logEvent.getTransportName());
                    return -1L;
                }
                TransportContext transportContext = (TransportContext) this.secondary;
                // An existing context row is reused. Otherwise a new one is inserted with
                // next_request_ms set to 0, and its row id links the event.
                Long findTransportContextId = SqliteStore.findTransportContextId(sQLiteDatabase, transportContext);
                long longValue;
                if (findTransportContextId != null) {
                    longValue = findTransportContextId;
                } else {
                    ContentValues contextValues = new ContentValues();
                    contextValues.put("backend_name", transportContext.getBackendName());
                    contextValues.put("priority", Integer.valueOf(PriorityMapping.toInt(transportContext.getPriority())));
                    // Extras, when present, are stored as Base64 text, not as a blob.
                    contextValues.put("next_request_ms", Integer.valueOf(0));
                    byte[] extras = transportContext.getExtras();
                    if (extras != null) {
                        contextValues.put("extras", Base64.encodeToString(extras, Base64.DEFAULT));
                    }
                    longValue = sQLiteDatabase.insert("transport_contexts", null, contextValues);
                }
                byte[] bArr = logEvent.getEncodedPayload().getBytes();
                int length = bArr.length;
                int maxBlobSize = eventStoreConfig.maxBlobByteSizePerRow;
                // Payloads larger than one row are split into event_payloads chunks
                boolean inline = length <= maxBlobSize;
                ContentValues contentValues = new ContentValues();
                contentValues.put("context_id", Long.valueOf(longValue));
                contentValues.put("transport_name", logEvent.getTransportName());
                contentValues.put("timestamp_ms", Long.valueOf(logEvent.getEventMillis()));
                contentValues.put("uptime_ms", Long.valueOf(logEvent.getUptimeMillis()));
                contentValues.put("payload_encoding", logEvent.getEncodedPayload().getEncoding().getName());
                contentValues.put("code", logEvent.getCode());
                contentValues.put("num_attempts", Integer.valueOf(0));
                contentValues.put("inline", Boolean.valueOf(inline));
                // A chunked event keeps an empty payload in its own row; the bytes live only in
                // event_payloads.
                contentValues.put("payload", inline ? bArr : new byte[0]);
                long insert = sQLiteDatabase.insert("events", null, contentValues);
                if (!inline) {
                    // The division is done in double so the partial last chunk counts. For
                    // example, 2500 bytes with a limit of 1000 gives ceil(2.5) = 3, where integer
                    // division would give 2 and lose the last 500 bytes.
                    int ceil = (int) Math.ceil((double) bArr.length / maxBlobSize);
                    for (int chunk = 1; chunk <= ceil; chunk++) {
                        // Chunks are numbered from 1, and the last one is cut at the array end.
                        // For 2500 bytes with a limit of 1000, the ranges are 0 to 1000, 1000 to
                        // 2000 and 2000 to 2500, with sequence_num values 1, 2 and 3.
                        byte[] copyOfRange = Arrays.copyOfRange(bArr, (chunk - 1) * maxBlobSize, Math.min(chunk * maxBlobSize, bArr.length));
                        ContentValues contentValues2 = new ContentValues();
                        contentValues2.put("event_id", Long.valueOf(insert));
                        contentValues2.put("sequence_num", Integer.valueOf(chunk));
                        contentValues2.put("bytes", copyOfRange);
                        sQLiteDatabase.insert("event_payloads", null, contentValues2);
                    }
                }
                // Each metadata entry becomes one event_metadata row keyed by the new event id.
                for (Iterator metadataIterator = Collections.unmodifiableMap(logEvent.getMetadata()).entrySet().iterator(); metadataIterator.hasNext();) {
                    Map.Entry entry = (Map.Entry) metadataIterator.next();
                    ContentValues contentValues3 = new ContentValues();
                    contentValues3.put("event_id", Long.valueOf(insert));
                    contentValues3.put("name", (String) entry.getKey());
                    contentValues3.put("value", (String) entry.getValue());
                    sQLiteDatabase.insert("event_metadata", null, contentValues3);
                }
                // Returns the events row id, which is what the transaction returns to the caller.
                return insert;
            }
            case 3: {
                Cursor cursor = (Cursor) obj;
                SqliteStore sqliteStore = (SqliteStore) this.primary;
                // Column layout expected from the cursor: 0 is the id, 1 the transport name, 2 and
                // 3 are longs, 4 the encoding name, 5 the inline payload, 6 an optional code and 7
                // the inline flag.
                while (cursor.moveToNext()) {
                    long eventId = cursor.getLong(0);
                    boolean inline = cursor.getInt(7) != 0;
                    MessagingHelper messagingHelper = new MessagingHelper(8);
                    messagingHelper.extra = new HashMap<>();
                    String string = cursor.getString(1);
                    // A null transport name aborts the whole read with an exception instead of
                    // skipping the row.
                    if (string == null) {
                        throw new NullPointerException("Null transportName");
                    }
                    messagingHelper.first = string;
                    messagingHelper.handler = cursor.getLong(2);
                    messagingHelper.callback = cursor.getLong(3);
                    if (inline) {
                        String string2 = cursor.getString(4);
                        // A missing encoding name falls back to the store's default encoding, in
                        // both the inline and the chunked path.
                        Encoding encoding = string2 == null ? SqliteStore.defaultEncoding : Encoding.of(string2);
                        byte[] blob = cursor.getBlob(5);
                        messagingHelper.third = new EncodedPayload(encoding, blob);
                    } else {
                        String string3 = cursor.getString(4);
                        Encoding encoding = string3 == null ? SqliteStore.defaultEncoding : Encoding.of(string3);
                        // Ordering by sequence_num restores the order in which apply case 2 wrote
                        // the chunks.
                        Cursor query = sqliteStore.getDatabase()
                                .query("event_payloads", new String[]{"bytes"}, "event_id = ?",
                                new String[]{String.valueOf(eventId)}, null, null, "sequence_num");
                        byte[] bArr;
                        try {
                            ArrayList arrayList = new ArrayList<>();
                            int total = 0;
                            // The chunks are read in two passes: the first sums their lengths to
                            // size the array, and the second copies them end to end. For chunks of
                            // 1000, 1000 and 500 bytes, the array holds 2500 bytes and they are
                            // copied at offsets 0, 1000 and 2000.
                            while (query.moveToNext()) {
                                byte[] blob = query.getBlob(0);
                                arrayList.add(blob);
                                total += blob.length;
                            }
                            bArr = new byte[total];
                            int offset = 0;
                            for (int index = 0; index < arrayList.size(); index++) {
                                byte[] bArr2 = (byte[]) arrayList.get(index);
                                System.arraycopy(bArr2, 0, bArr, offset, bArr2.length);
                                offset += bArr2.length;
                            }
                        } finally {
                            query.close();
                        }
                        messagingHelper.third = new EncodedPayload(encoding, bArr);
                    }
                    // The code is set only when column 6 is not NULL, leaving the builder's value
                    // untouched otherwise.
                    if (!cursor.isNull(6)) {
                        messagingHelper.second = cursor.getInt(6);
                    }
                    EventInternal build = messagingHelper.build();
                    // Each rebuilt event is added to the caller's list in tertiary with the
                    // transport context from secondary, and the method returns null.
                    TransportContext transportContext = (TransportContext) this.secondary;
                    ((List) this.tertiary).add(PersistedEvent.create(eventId, transportContext, build));
                }
                return null;
            }
            default: {
                Cursor cursor = (Cursor) obj;
                SqliteStore sqliteStore = (SqliteStore) this.primary;
                Map map = (Map) this.tertiary;
                // Rows are expected as transport name, reason code and dropped count. The map in
                // tertiary is filled in place, so it should start empty for each call.
                while (cursor.moveToNext()) {
                    String string = cursor.getString(0);
                    int reasonCode = cursor.getInt(1);
                    LogEventDropped.Reason dropReason = LogEventDropped.Reason.REASON_UNKNOWN;
                    // Stored reason codes 0 to 6 map to fixed LogEventDropped.Reason values. Any other number
                    // is logged and counted as REASON_UNKNOWN, so unknown codes never stop the
                    // read.
                    if (reasonCode != 0) {
                        if (reasonCode == 1) {
                            dropReason = LogEventDropped.Reason.MESSAGE_TOO_OLD;
                        } else if (reasonCode == 2) {
                            dropReason = LogEventDropped.Reason.CACHE_FULL;
                        } else if (reasonCode == 3) {
                            dropReason = LogEventDropped.Reason.PAYLOAD_TOO_BIG;
                        } else if (reasonCode == 4) {
                            dropReason = LogEventDropped.Reason.MAX_RETRIES_REACHED;
                        } else if (reasonCode == 5) {
                            dropReason = LogEventDropped.Reason.INVALID_PAYLOD;
                        } else if (reasonCode == 6) {
                            dropReason = LogEventDropped.Reason.SERVER_ERROR;
                        } else {
                            Logging.w("SQLiteEventStore",
                                    "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", reasonCode);
                        }
                    }
                    long droppedCount = cursor.getLong(2);
                    // Drop records are grouped by the transport name in column 0. Each group
                    // becomes one LogSourceMetrics below.
                    if (!map.containsKey(string)) {
                        map.put(string, new ArrayList<>());
                    }
                    ((List) map.get(string)).add(LogEventDropped.newBuilder().setEventsDroppedCount(droppedCount).setReason(dropReason).build());
                }
                FormState formState = (FormState) this.secondary;
                Iterator iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String str = (String) entry.getKey();
                    List list = Collections.unmodifiableList((List) entry.getValue());
                    ((ArrayList) formState.items).add(LogSourceMetrics.newBuilder().setLogSource(str).setLogEventDroppedList(list).build());
                }
                long now = sqliteStore.clock.now();
                SQLiteDatabase database = sqliteStore.getDatabase();
                database.beginTransaction();
                MetricsState metricsState;
                // The last upload time is read inside a transaction, and CursorRowMapper receives
                // the current clock time along with that row.
                try {
                    metricsState = (MetricsState) SqliteStore.readSingle(database.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1",
                            new String[0]), new CursorRowMapper(now));
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                formState.metrics = metricsState;
                long pageCount = sqliteStore.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long usedBytes = sqliteStore.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                // The reported limit comes from EventStoreConfig.DEFAULT, not from this store's
                // config, so it can differ from the limit that apply case 2 enforces.
                long j5 = EventStoreConfig.DEFAULT.maxStorageSizeInBytes;
                formState.storage = new StorageInfo(new StorageStats(usedBytes, j5));
                // The result gathers the metrics, the per-source drop lists, the storage stats and
                // the instance id from tokenSupplier, all collected in the FormState in secondary.
                formState.instanceId = sqliteStore.tokenSupplier.get();
                return new GlobalLogResult((MetricsState) formState.metrics, Collections.unmodifiableList((ArrayList) formState.items), (StorageInfo) formState.storage,
                        (String) formState.instanceId);
            }
        }
    }

    @Override
    public final void onSceneCreated(int duration, Casa casa) {
        // Sets the chosen duration on the reference in tertiary and redraws its R.id.value text
        // inside the row view held in secondary.
        SceneEditPage sceneEditPage = (SceneEditPage) this.primary;
        SceneRef sceneRef = (SceneRef) this.tertiary;
        sceneRef.duration = duration;
        sceneEditPage.updateValueText(sceneRef, (TextView) ((View) this.secondary).findViewById(R.id.value));
    }

    @Override
    public void run2() {
        Runnable runnable = (Runnable) this.primary;
        // With no Runnable in primary, the queue is prepared before the captured task runs, so the
        // task sees a prepared queue.
        if (runnable == null) {
            ((TaskQueue) this.secondary).prepare();
            ((Runnable) this.tertiary).run();
        } else {
            runnable.run();
        }
    }

    @Override
    public final void handle(Casa casa, View view) {
        switch (this.kind) {
            case 7: {
                DeviceAssignFragment deviceAssignFragment = (DeviceAssignFragment) this.primary;
                // Acts only on rows tagged with a Network2 that the matcher accepts. Unlike the
                // other branches, this one does not check for a null view.
                if (view.getTag() instanceof Network2) {
                    Network2 network = (Network2) view.getTag();
                    UnitMatcher unitMatcher = (UnitMatcher) this.tertiary;
                    if (unitMatcher.matches(network)) {
                        // A fragment that is not nested pops itself off the back stack before the
                        // admin role is requested and pairing continues in PairingCallback.
                        if (!deviceAssignFragment.isNested()) {
                            HostActivity hostActivity = (Casa) deviceAssignFragment.requireActivity();
                            hostActivity.getSupportFragmentManager().popBackStack();
                        }
                        Network2 network2 = (Network2) view.getTag();
                        network2.requireRole(KeyRole.RoleAdmin, new PairingCallback(deviceAssignFragment, casa, network2));
                    }
                }
                return;
            }
            case 12: {
                BaseUnitPage sceneUnitSelectionPage = (SceneUnitSelectionPage) this.primary;
                // Both this branch and the default one request the admin role and refresh the
                // device list right away, without waiting for the role result, which goes to the
                // handler built with the site from secondary.
                if (view != null && view.getTag() instanceof Network2) {
                    Network2 network3 = (Network2) view.getTag();
                    UnitMatcher unitMatcher2 = (UnitMatcher) this.tertiary;
                    if (unitMatcher2.matches(network3)) {
                        network3.requireRole(KeyRole.RoleAdmin, new RoleResultHandler(sceneUnitSelectionPage, network3, (SiteGroup) this.secondary, 11));
                        sceneUnitSelectionPage.notifyDevicesChanged();
                    }
                }
                return;
            }
            default: {
                CellListFragment cellListFragment = (CellListFragment) this.primary;
                if (view != null) {
                    Object tag = view.getTag();
                    if (tag instanceof Network2) {
                        Network2 network4 = (Network2) tag;
                        UnitMatcher unitMatcher3 = (UnitMatcher) this.tertiary;
                        if (unitMatcher3.matches(network4)) {
                            network4.requireRole(KeyRole.RoleAdmin, new NetworkResultCallback(cellListFragment, network4, (SiteGroup) this.secondary, 1));
                            cellListFragment.notifyDevicesChanged();
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public Object storeEvent() {
        // Reads the store from the service settings and logs the event at debug level under the
        // tag "TRuntime.SQLiteEventStore".
        EventService eventService = (EventService) this.primary;
        SqliteStore sqliteStore = (SqliteStore) eventService.settings;
        TransportContext transportContext = (TransportContext) this.tertiary;
        Priority priority = transportContext.getPriority();
        EventInternal logEvent = (EventInternal) this.secondary;
        String str = logEvent.getTransportName();
        String tag = "TRuntime.".concat("SQLiteEventStore");
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, "Storing event with priority=" + priority + ", name=" + str + " for destination " + transportContext.getBackendName());
        }
        // Passes the event as tertiary and the context as secondary so that apply case 2 finds
        // them there. The insert, including any CACHE_FULL drop, runs inside one transaction.
        sqliteStore.runInTransaction(new TaskDispatcher(sqliteStore, logEvent, transportContext, 2));
        // Scheduling follows the store attempt. It runs even when the insert was refused as
        // CACHE_FULL, and the method always returns null.
        eventService.store.schedule(transportContext, 1, false);
        return null;
    }
}
