/*
 * Single adapter implementing many callback interfaces. Each method casts target to the type it
 * expects: a rectangle, a preference key, a backend gateway, a Hue gateway, a domain, a messaging
 * token holder, a live-data owner, or another command callback. kind matters only in the two
 * switch-based onResult methods. Elsewhere the method called fixes the behaviour, so a target of
 * the wrong type fails with ClassCastException.
 */
package app.hue;


import model.Network2;
import android.graphics.RectF;

import androidx.datastore.preferences.core.Preferences;
import androidx.lifecycle.MutableLiveData;

import app.ble.Command;
import app.ble.Command2;
import app.bluetooth.gatt.ValueCallback;
import app.callback.ActionCallback;
import app.cloud.network.ResponseCallback;
import app.cloud.network.ResultCallback;
import nfc.reader.TagCredentials;
import app.device.sync.DeviceGroup;
import app.foreign.BackendGateway;
import app.log.Callback;
import app.log.DeviceLog;
import app.log.DisplayUtils;
import app.log.PendingLiveData;
import app.log.TextItem;
import app.log.ValueItem;
import app.log.VarIntDataInput;
import app.messaging.MessagingHelper;
import app.model.Unit;
import app.actions.FloatBuilder;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import veldenia.ambi.gcm.Gcm;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.RelativeCornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Function;

public final class DispatchAdapter implements ResponseCallback, ShapeAppearanceModel.CornerSizeUnaryOperator, Command2, ValueCallback, ResultCallback, OnCompleteListener, Function, ComponentFactory, Callback {
    /**
     * Read only by onResult(int, Object) and onResult(DisplayUtils). There, unlisted values fall
     * to the default branch.
     */
    public final int kind;
    public final Object target;

    public DispatchAdapter(int i10, Object obj) {
        this.kind = i10;
        this.target = obj;
    }

    @Override
    public CornerSize apply(CornerSize valueType) {
        // A relative size is returned unchanged. Otherwise the size at the target rectangle is
        // divided by its shorter side: 50 on a 200×100 rectangle gives 0.5.
        if (valueType instanceof RelativeCornerSize) {
            return (RelativeCornerSize) valueType;
        }
        RectF rectF = (RectF) this.target;
        return new RelativeCornerSize(valueType.getCornerSize(rectF) / Math.min(rectF.width(), rectF.height()));
    }

    /**
     * Looks target up as a preference key. A missing key returns null.
     */
    @Override
    public Object apply(Object obj) {
        Preferences propertyBag = (Preferences) obj;
        propertyBag.getClass();
        Object value = propertyBag.asMap().get((Preferences.Key) this.target);
        // Byte arrays are handed out as copies
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            value = Arrays.copyOf(bytes, bytes.length);
        }
        return value;
    }

    /**
     * The first argument is a progress fraction, logged as a truncated percent: 0.456 becomes 45%.
     * The report is built and sent only when the collected JSON is non-null.
     */
    @Override
    public void onValue(float f10, JSONObject jSONObject) {
        BackendGateway backendGateway = (BackendGateway) this.target;
        backendGateway.getClass();
        DeviceLog.debug("DIAGNOSTICS Progress " + ((int) (100.0f * f10)) + "%");
        if (jSONObject != null) {
            DeviceLog.debug("DIAGNOSTICS Collected");
            Casa casa = backendGateway.app;
            JSONObject jSONObject2 = new JSONObject();
            try {
                String str = backendGateway.network.email;
                // The account email is used as the identifier when the network's email is null or
                // empty.
                if (str == null || str.length() == 0) {
                    str = casa.domain.user.email;
                }
                // Top-level fields: app vendor, identifying email, admin user, network name and a
                // fixed message. Diagnostics are nested under "diagnostics".
                jSONObject2.put("variant", casa.appMode.vendor.name()).put("email", str).put("adminUser", casa.domain.adminUsername).put("network", backendGateway.network.name).put("message", "Service-action diagnostics");
                JSONObject jSONObject3 = new JSONObject();
                casa.appendDiagnostics(jSONObject3);
                JSONArray jSONArray = new JSONArray();
                jSONArray.put(backendGateway.network.exportDiagnostic());
                jSONObject3.put("networks", jSONArray);
                // The collected JSON sits beside the app diagnostics, under "network-" plus the
                // network's uuid.
                jSONObject3.put("network-" + backendGateway.network.uuid, jSONObject);
                jSONObject2.put("diagnostics", jSONObject3);
            } catch (JSONException e10) {
                DeviceLog.error(backendGateway + "sendDiagnostics " + e10, e10);
            }
            // Delivery goes through an ActionCallback of kind 12 that carries the gateway and the
            // payload.
            UiUtils.postToUi(100, casa, new ActionCallback(12, backendGateway, jSONObject2, false));
            backendGateway.sendLog("[service action] Network diagnostics is SENT");
        }
    }

    @Override
    public void onResult(int i10, Object obj) {
        Object obj2 = this.target;
        switch (this.kind) {
            case 0:
                HueGateway hueGateway = (HueGateway) obj2;
                hueGateway.getClass();
                // Kind 0 logs any status other than 200, with the response data, and ignores 200.
                if (i10 != 200) {
                    DeviceLog.info(hueGateway + " sendState status=" + i10 + " data=" + obj);
                    return;
                }
                return;
            case 4:
                ActionCallback actionCallback = (ActionCallback) obj2;
                BackendGateway backendGateway = (BackendGateway) actionCallback.target;
                JSONObject jSONObject = new JSONObject();
                try {
                    JSONObject put = jSONObject.put("response-to", "serviceAction");
                    String str = "Diagnostics request failed";
                    // Kind 4 treats code 8 as success. Any other code replies "Diagnostics request
                    // failed".
                    if (i10 == 8) {
                        str = "Diagnostics sent";
                    }
                    put.put("message", str);
                    Network2 network2 = backendGateway.network;
                    // An absent network gives an empty info string instead of failing.
                    put.put("info", network2 != null ? network2.name : "");
                } catch (JSONException e10) {
                    DeviceLog.error(actionCallback + " respond: networkLog " + e10, e10);
                }
                backendGateway.session.send("networkLog", jSONObject);
                return;
            default:
                ThreadPoolExecutor executor = Domain.threadPool;
                Domain domain = (Domain) obj2;
                domain.getClass();
                // Any kind other than 0 or 4 posts domain event 43 with the result map, but only
                // on code 8.
                if (i10 == 8) {
                    domain.postEvent(43, (Map) obj);
                }
                return;
        }
    }

    @Override
    public void onComplete(Task resultFuture) {
        Gcm gcm = (Gcm) this.target;
        gcm.getClass();
        // On success the token is stored and sessionTag becomes "fb:" plus the token, saved at once
        // (a gateway phone is known by it after a restart). On failure it only logs, so the
        // previous token stays.
        if (resultFuture.isSuccessful()) {
            gcm.registrationToken = (String) resultFuture.getResult();
            String str = "fb:" + gcm.registrationToken;
            gcm.domain.setServiceTag(str);
            return;
        }
        DeviceLog.error("gcmCheck: no token", resultFuture.getException());
    }

    @Override
    public Object create(ComponentContainer container) {
        return this.target;
    }

    @Override
    public void onResult(DisplayUtils displayUtils) {
        switch (this.kind) {
            case 9:
                MessagingHelper messagingHelper = (MessagingHelper) this.target;
                messagingHelper.getClass();
                // Kind 9 republishes a ValueItem's group as a new DeviceGroup with the same label
                // and items. The store then receives a fresh object. Other result types are
                // ignored.
                if (displayUtils instanceof ValueItem) {
                    ValueItem valueItem = (ValueItem) displayUtils;
                    MutableLiveData orCreateStore = messagingHelper.getOrCreateStore();
                    DeviceGroup deviceGroup = (DeviceGroup) valueItem.value;
                    List list = deviceGroup.items;
                    String str = deviceGroup.label;
                    orCreateStore.setValue(new DeviceGroup(str, list));
                    return;
                }
                return;
            default:
                FloatBuilder floatBuilder = (FloatBuilder) this.target;
                floatBuilder.getClass();
                // A ValueItem carries tag credentials for the store. A TextItem's text goes to
                // pendingData, created on first use. Other result types are ignored.
                if (displayUtils instanceof ValueItem) {
                    floatBuilder.getOrCreateStore().setValue((TagCredentials) ((ValueItem) displayUtils).value);
                    return;
                }
                if (displayUtils instanceof TextItem) {
                    if (((PendingLiveData) floatBuilder.pendingData) == null) {
                        floatBuilder.pendingData = new PendingLiveData();
                    }
                    ((PendingLiveData) floatBuilder.pendingData).setValue(((TextItem) displayUtils).text);
                    return;
                }
                return;
        }
    }

    @Override
    public void onResult(Unit unit, Command command, VarIntDataInput varIntDataInput) {
        Command2 command2 = (Command2) this.target;
        // With no target, the result is dropped.
        if (command2 != null) {
            command2.onResult(unit, command, varIntDataInput);
        }
    }
}
