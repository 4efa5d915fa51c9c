/*
 * Runs one deferred piece of app work chosen by an integer kind, acting on a target with a payload
 * and a flag held in final fields. Kind 0 switches notification delegation and completes a
 * ResultSetter, 1 moves a picker handle, 2 links a Hue gateway to a network and opens it, 3
 * forwards a tapped view, 4 runs a callback or shows a toast, and any other kind selects a network
 * in the UI. The constructors only store values and run does every cast, so a type mismatch
 * surfaces only when run executes.
 */
package app.messaging;


import model.Network2;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Binder;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import veldenia.ambi.core.view.XYPickerView;
import veldenia.ambi.pages.ActionHandler;
import veldenia.ambi.pages.ConnectingPage;
import veldenia.ambi.pages.GatewaySettingsPage;
import veldenia.ambi.pages.NetworkListPage;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import check.CheckPreferences;
import futures.ResultSetter;
import app.hue.HueGateway;
import app.model.FirmwareGrade;
import notification.NotificationProxy;
import app.touch.DraggableHandleView;

import java.util.Objects;

public final class DeferredAction implements Runnable {
    /**
     * Selects the branch of run: 0 to 4 have their own cases, and any other value, such as the 5
     * set by the network constructor, takes the default branch.
     */
    public final int kind;
    /**
     * Its meaning depends on kind: enable versus disable for 0, the clamp option for 1, whether to
     * act at all for 2 and 3, run versus toast for 4, and the last argument to showNetworkDetail
     * otherwise.
     */
    public final boolean flag;
    public final Object target;
    public final Object payload;

    public DeferredAction(XYPickerView pickerView, PointF coords) {
        this.kind = 1;
        this.target = pickerView;
        this.payload = coords;
        this.flag = true;
    }

    /**
     * Accepts any kind, so the caller must pass a target and payload of the types that branch
     * casts to.
     */
    public DeferredAction(int kind, Object target, Object payload, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
        this.payload = payload;
    }

    public DeferredAction(UI ui, Network2 network, boolean flag) {
        this.kind = 5;
        this.target = ui;
        this.payload = network;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean sameUid;
        boolean flag = this.flag;
        Object payload = this.payload;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                final Context context = (Context) target;
                final ResultSetter resultSetter = (ResultSetter) payload;
                try {
                    // Binder.getCallingUid gives the calling process's uid during an incoming
                    // binder call and this process's own uid otherwise; the delegate is touched
                    // only when it matches the app's uid.
                    if (Binder.getCallingUid() == context.getApplicationInfo().uid) {
                        sameUid = true;
                    } else {
                        sameUid = false;
                    }
                    if (sameUid) {
                        // The initialized marker is written only on the matching-uid path, before
                        // the delegate changes.
                        final SharedPreferences.Editor edit = CheckPreferences.get(context).edit();
                        edit.putBoolean("proxy_notification_initialized", true);
                        edit.apply();
                        final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                        if (flag) {
                            NotificationProxy.enable(notificationManager);
                        } else {
                            // When disabling, the delegate is cleared only if it is currently the
                            // Google Play services package, so a delegate owned by any other
                            // package is left alone.
                            boolean equals = "com.google.android.gms".equals(notificationManager.getNotificationDelegate());
                            if (equals) {
                                NotificationProxy.disable(notificationManager);
                            }
                        }
                    } else {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                    }
                    return;
                } finally {
                    // Completing in finally releases whoever waits on the ResultSetter on every
                    // path, including the uid mismatch and any exception, which still propagates
                    // afterwards.
                    resultSetter.complete(null);
                }
            case 1:
                DraggableHandleView draggableHandleView = (XYPickerView) target;
                FrameLayout frameLayout = (FrameLayout) draggableHandleView.handleHolder.rootView;
                PointF origin = (PointF) payload;
                // The handle is placed at origin's coordinates as they stand after clampToView,
                // which receives the holder's root layout and the flag.
                DraggableHandleView.clampToView(frameLayout, origin, flag);
                draggableHandleView.handleView.setX(origin.x);
                draggableHandleView.handleView.setY(origin.y);
                return;
            case 2:
                ConnectingPage connectingPage = (ConnectingPage) target;
                // A new network is created, set to the regular firmware grade and added to the
                // domain only when the page has none selected.
                if (flag) {
                    connectingPage.stopPolling();
                    connectingPage.progressBar.setAlpha(0.0f);
                    Network2 current = connectingPage.selectedUnit;
                    if (current == null) {
                        Network2 created = ((Casa) connectingPage.requireActivity()).domain.createNetwork();
                        connectingPage.selectedUnit = created;
                        created.initializeNew(FirmwareGrade.FirmwareGradeRegular);
                        ((Casa) connectingPage.requireActivity()).domain.addNetwork(connectingPage.selectedUnit);
                    }
                    HueGateway hueGateway = connectingPage.gateway;
                    Network2 selectedUnit = connectingPage.selectedUnit;
                    String mac = hueGateway.mac;
                    byte[] emptyBytes = UiUtils.EMPTY;
                    // Objects.equals tolerates nulls, and notifyChanged fires only for a field
                    // that really changes, so reconnecting with the same MAC and username sends no
                    // change notice.
                    if (!Objects.equals(mac, selectedUnit.hueMac)) {
                        selectedUnit.hueMac = mac;
                        selectedUnit.notifyChanged();
                    }
                    if (!Objects.equals((String) payload, selectedUnit.hueUsername)) {
                        selectedUnit.hueUsername = (String) payload;
                        selectedUnit.notifyChanged();
                    }
                    // The network gets its MAC and username before the gateway is bound to it,
                    // flushed and opened.
                    hueGateway.setNetwork(selectedUnit);
                    selectedUnit.onFlush();
                    ((Casa) connectingPage.requireActivity()).ui.openNetwork(connectingPage.selectedUnit, true);
                    return;
                }
                // With flag false the only effect is getClass, which throws NullPointerException
                // on a null page.
                connectingPage.getClass();
                return;
            case 3:
                NetworkListPage networkListPage = (NetworkListPage) target;
                if (flag) {
                    ActionHandler actionHandler = networkListPage.pageListener;
                    // A null listener makes the tap a no-op; otherwise it gets the hosting
                    // activity and the view from the payload.
                    if (actionHandler != null) {
                        actionHandler.handle((Casa) networkListPage.requireActivity(), (View) payload);
                        return;
                    }
                    return;
                }
                networkListPage.getClass();
                return;
            case 4:
                GatewaySettingsPage gatewaySettingsPage = (GatewaySettingsPage) target;
                // Flag true runs the payload as a Runnable; flag false only shows a short toast
                // from a string resource.
                if (flag) {
                    gatewaySettingsPage.getClass();
                    ((Runnable) payload).run();
                    return;
                }
                Toast.makeText((Casa) gatewaySettingsPage.requireActivity(), 2131821655, Toast.LENGTH_SHORT).show();
                return;
            default:
                UI ui = (UI) target;
                Network2 network = (Network2) payload;
                ui.selectedNetwork = network;
                ui.allowNavigation = false;
                if (network != null) {
                    // Demo networks connect but are not remembered; others store their uuid in the
                    // static lastNetworkName and under previousNetwork in the preferences.
                    if (!network.isDemo()) {
                        String uuid = network.uuid;
                        UI.lastNetworkName = uuid;
                        ui.preferences.edit().putString("previousNetwork", uuid).apply();
                    }
                    network.connect();
                }
                // Reached for a null network too, after the selection was set and navigation
                // blocked.
                ui.showNetworkDetail(network, null, flag);
                return;
        }
    }
}
