package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.model.NetworkType;
import app.model.TimeWeekday;
import model.Network2;
import standin.hue.HueBridgeStandIn;
import standin.unit.StandInUnit;
import veldenia.ambi.R;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.pages.AddGatewayPage;
import veldenia.ambi.pages.CellListFragment;
import veldenia.ambi.pages.ConnectingPage;
import veldenia.ambi.pages.ControlsPage;
import veldenia.ambi.pages.FixtureListPage;
import veldenia.ambi.pages.GatewayDetailPage;
import veldenia.ambi.pages.GatewayPairPage;
import veldenia.ambi.pages.GatewaySettingsPage;
import veldenia.ambi.pages.GatewaySettingsPage2;
import veldenia.ambi.pages.GeneralSettingsPage;
import veldenia.ambi.pages.LampPage;
import veldenia.ambi.pages.NetworkSettingsPage;
import veldenia.ambi.pages.NetworkTypePage;
import veldenia.ambi.pages.RebootSchedulePage;
import veldenia.ambi.pages.TrashConfirmPage;
import veldenia.ambi.pages.WiFiSetupPage;
import veldenia.ambi.pages.WifiSettingsPage;

/** Jobs 31 to 35: gateways and bridges. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GatewayJobsTest extends AppRun {

    /** A cloud network, opened, with its gateway choice (More, gateways, the gateway row). */
    private Network2 gatewayChoice(String name) {
        return gatewayChoice(name, () -> { });
    }

    /** As gatewayChoice(name), the network's form changed by onForm before it is saved. */
    private Network2 gatewayChoice(String name, Runnable onForm) {
        Network2 n = createNetwork(name, onForm);
        openNetwork(name);
        more();
        click(2131297086);
        awaitPage(FixtureListPage.class);
        clickText(2131821588);
        awaitPage(GatewaySettingsPage2.class);
        return n;
    }

    /**
     * The phone's push token, as the push service hands it to the app (Gcm's token callback):
     * Robolectric has no Play services, so no token comes by itself. The mobile gateway is known
     * by this token (Domain.sessionTag).
     */
    private void pushToken() {
        new app.hue.DispatchAdapter(5, ui().gcm).onComplete(com.google.android.gms.tasks.Tasks.forResult("standin-push-token"));
    }

    /** Scrolls every shown list to its end, as a user swipes to rows below the screen. */
    private void scrollToEnd() {
        for (android.view.View root : windows()) {
            scrollToEnd(root);
        }
        idle();
    }

    private static void scrollToEnd(android.view.View v) {
        if (v instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) v).getAdapter() != null) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) v;
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                scrollToEnd(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Scrolls every shown list back to its first row, as a user swipes back up. */
    private void scrollToStart() {
        for (android.view.View root : windows()) {
            scrollToStart(root);
        }
        idle();
    }

    private static void scrollToStart(android.view.View v) {
        if (v instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) v;
            while (list.canScrollVertically(-1)) {
                list.scrollBy(0, -list.getHeight() / 4);
            }
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                scrollToStart(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * Job 31: a cloud gateway seen over BLE is paired to the network in the cloud; its page shows
     * it from the network's gateway block, its general settings reach the cloud, it joins the
     * Wi-Fi picked from its own scan, the type page names it, and it is unpaired.
     */
    @Test
    public void cloudGatewayIsPairedToTheNetwork() {
        StandInUnit gateway = unit("C0:FF:EE:00:00:31", "GW-0042");
        gateway.fixtureType = 6;
        gateway.advertisedService = BluetoothConnector.deviceUuid;
        gateway.wifiInRange.put("Office", -70);
        gateway.wifiInRange.put("Hall-AP", -55);
        Network2 n = gatewayChoice("Hall");
        // The type page's footer names no gateway yet.
        await("no current gateway", () -> findText(app.getString(2131821152, app.getString(2131821160))) != null);
        clickText(2131821159);
        awaitPage(GatewayPairPage.class);
        await("gateway offered", () -> findText("GW-0042") != null);
        clickText("GW-0042");
        clickText(R.string.ok_title);
        await("gateway paired in the cloud", () -> n.id.equals(cloud.gatewayNetwork("GW-0042")));
        awaitPage(GatewayDetailPage.class);
        await("gateway shown", () -> findText("GW-0042") != null);
        assertEquals("Veldenia/CGW-1/GW-0042", n.gatewayToken);
        clickText(2131821156);
        awaitPage(GeneralSettingsPage.class);
        tap(shown(v -> v instanceof android.widget.CompoundButton).get(0));
        await("notify kept in the cloud", () -> Boolean.TRUE.equals(((java.util.Map<?, ?>) cloud.network("Hall").get("gateway")).get("notify")));
        casa().onBackPressed();
        awaitPage(GatewayDetailPage.class);
        clickText(2131821177);
        awaitPage(WiFiSetupPage.class);
        // The page reads the gateway's own Wi-Fi scan once its BLE scan has run (5 s).
        await("the gateway's Wi-Fi scan", () -> findText("Hall-AP") != null && findText("Office") != null);
        clickText("Hall-AP");
        click(R.id.sentButtonNC);
        // The login dialog's one field: the password, labelled so.
        assertEquals(app.getString(R.string.l3_wifi_password), String.valueOf(((com.google.android.material.textfield.TextInputLayout) view(R.id.binding_wifi_password_layout)).getHint()));
        ((android.widget.EditText) shown(v -> v instanceof android.widget.EditText).get(0)).setText("secret-42");
        click(android.R.id.button1);
        await("gateway joined the Wi-Fi", () -> "Hall-AP".equals(gateway.wifiSsid));
        assertEquals("secret-42", gateway.wifiPassword);
        awaitPage(GatewayDetailPage.class);
        // Back through the pairing page to the type page, whose footer names the network's gateway.
        casa().onBackPressed();
        awaitPage(GatewayPairPage.class);
        casa().onBackPressed();
        await("current gateway named", () -> findText(app.getString(2131821152, "CGW-1")) != null);
        // The network's gateway row now opens the gateway's page.
        casa().onBackPressed();
        awaitPage(FixtureListPage.class);
        clickText(2131821588);
        awaitPage(GatewayDetailPage.class);
        await("gateway shown again", () -> findText("GW-0042") != null);
        clickTag("trash");
        click(android.R.id.button1);
        await("gateway unpaired in the cloud", () -> cloud.gatewayNetwork("GW-0042") == null);
        await("gateway gone from the network", () -> n.gatewayImageIndex() == 1);
        await("loading overlay gone", () -> !((android.view.View) ui().getLoadingDialog().primary).isShown());
    }

    /** The shown views of the newest window that match, in drawing order. */
    private java.util.List<android.view.View> shown(java.util.function.Predicate<android.view.View> match) {
        java.util.List<android.view.View> roots = windows();
        return shown(roots.get(roots.size() - 1), match);
    }

    /** The shown views under root that match, in drawing order. */
    private static java.util.List<android.view.View> shown(android.view.View root, java.util.function.Predicate<android.view.View> match) {
        java.util.List<android.view.View> out = new java.util.ArrayList<>();
        java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<>(java.util.List.of(root));
        while (!todo.isEmpty()) {
            android.view.View v = todo.pollFirst();
            if (v.isShown() && match.test(v)) out.add(v);
            if (v instanceof android.view.ViewGroup) {
                for (int i = ((android.view.ViewGroup) v).getChildCount() - 1; i >= 0; i--) todo.addFirst(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        return out;
    }

    /** The page's floating help button sits in its bottom end corner, 16 dp in, and covers no text. */
    private void helpButtonInTheBottomEndCorner() {
        android.view.View button = view(2131296823);
        android.view.View container = (android.view.View) button.getParent().getParent().getParent();
        android.graphics.Rect at = new android.graphics.Rect(), in = new android.graphics.Rect();
        button.getGlobalVisibleRect(at);
        container.getGlobalVisibleRect(in);
        int inset = Math.round(16 * app.getResources().getDisplayMetrics().density);
        assertEquals(in.right - inset, at.right);
        assertEquals(in.bottom - inset, at.bottom);
        // Each line of text where its letters are drawn, but the button's own word.
        for (android.view.View v : shown(button.getRootView(), v -> v instanceof android.widget.TextView && ((android.widget.TextView) v).length() > 0 && v.getParent() != button.getParent())) {
            android.widget.TextView text = (android.widget.TextView) v;
            int[] xy = new int[2];
            text.getLocationInWindow(xy);
            for (int line = 0; line < text.getLayout().getLineCount(); line++) {
                int x = xy[0] + text.getTotalPaddingLeft(), y = xy[1] + text.getTotalPaddingTop();
                android.graphics.Rect letters = new android.graphics.Rect(x + (int) text.getLayout().getLineLeft(line), y + text.getLayout().getLineTop(line),
                        x + (int) Math.ceil(text.getLayout().getLineRight(line)), y + text.getLayout().getLineBottom(line));
                assertFalse("help button over " + text.getText(), android.graphics.Rect.intersects(at, letters));
            }
        }
    }

    /**
     * Job 32: a Rigado gateway added by its barcode shows its status, keeps a reboot schedule and
     * joins a Wi-Fi; made the network's gateway, it is removed again from its page.
     */
    @Test
    public void rigadoGatewayShowsStatusAndKeepsItsRebootSchedule() {
        rigado.addGateway("RG-1234", "2.1.0");
        rigado.setMetrics("RG-1234", 42.1, 2048, 1024, 4000, 1500);
        rigado.addAccessPoint("RG-1234", "Depot", "depot-key", -60);
        // An open network: its gateway is set without the admin key's password.
        gatewayChoice("Warehouse", () -> {
            click(2131297237);
            awaitPage(NetworkTypePage.class);
            clickTag(NetworkType.NetworkTypeOpen);
            awaitPage(NetworkSettingsPage.class);
        });
        clickText(2131821162);
        GatewaySettingsPage settings = awaitPage(GatewaySettingsPage.class);
        await("no gateway yet", () -> findText(app.getString(R.string.network_setup_reset_gateway_action_text)) != null);
        clickText(R.string.network_setup_reset_gateway_action_text);
        AddGatewayPage scanner = awaitPage(AddGatewayPage.class);
        // What the barcode decoder hands on for the gateway's label.
        scanner.callbacks.onResult("RG-1234\r\n");
        casa().getSupportFragmentManager().popBackStack();
        idle();
        await("status from the gateway", () -> findText("RG-1234") != null);
        // The CPU row, its load rounded up.
        await("metrics shown", () -> findText("43 %") != null);
        helpButtonInTheBottomEndCorner();
        // Swiped to the end and back, the rows that only tell run no other row's action.
        int windowsShown = windows().size();
        scrollToEnd();
        scrollToStart();
        for (int label : new int[] {R.string.network_settings_gateway_name_label, R.string.snz_logged_in_network_name, R.string.snz_firmware_version, R.string.network_settings_metrics_units}) {
            clickText(label);
            assertTrue("the " + app.getString(label) + " row opens nothing", page(GeneralSettingsPage.class) == null && page(WifiSettingsPage.class) == null
                    && page(RebootSchedulePage.class) == null && page(AddGatewayPage.class) == null && windows().size() == windowsShown);
        }
        scrollToEnd();
        clickText(R.string.casa_menu_diagnostics);
        awaitPage(RebootSchedulePage.class);
        clickTag("done");
        await("reboot schedule kept", () -> rigado.configuration("RG-1234", "APP_SET") != null);
        assertTrue(rigado.configuration("RG-1234", "APP_SET").contains("SUN"));
        assertEquals("RG-1234", settings.fallbackName);
        // Wednesday taken in beside the stored Sunday: the gateway reboots on both, and the page shows both.
        await("status again", () -> findText("RG-1234") != null);
        scrollToEnd();
        clickText(R.string.casa_menu_diagnostics);
        awaitPage(RebootSchedulePage.class);
        tap(shown(v -> v.getTag() == TimeWeekday.TimeWeekdayWed).get(0));
        clickTag("done");
        ZonedDateTime monday = ZonedDateTime.of(2026, 12, 14, 12, 0, 0, 0, ZoneOffset.UTC);
        await("Wednesday kept", () -> monday.plusDays(2).withHour(23).isEqual(rigado.nextScheduledReboot("RG-1234", monday)));
        assertTrue(monday.plusDays(6).withHour(23).isEqual(rigado.nextScheduledReboot("RG-1234", monday.plusDays(3))));
        await("status again", () -> findText("RG-1234") != null);
        scrollToEnd();
        clickText(R.string.casa_menu_diagnostics);
        awaitPage(RebootSchedulePage.class);
        android.graphics.drawable.Drawable.ConstantState active = app.getDrawable(R.drawable.slider_badge_active).getConstantState();
        for (android.view.View day : shown(v -> v.getTag() instanceof TimeWeekday)) {
            assertEquals(day.getTag().toString(), day.getTag() == TimeWeekday.TimeWeekdaySun || day.getTag() == TimeWeekday.TimeWeekdayWed,
                    day.getBackground().getConstantState() == active);
        }
        casa().onBackPressed();
        // Wi-Fi: a wrong password is kept on the gateway, which can't join; the page lists the saved network.
        await("status shown", () -> findText("RG-1234") != null);
        scrollToEnd();
        clickText(R.string.st_gateway_deinit);
        awaitPage(WifiSettingsPage.class);
        type(2131297628, "Depot");
        type(2131297313, "depot-kay");
        click(2131296436);
        await("wrong key kept", () -> rigado.configuration("RG-1234", "NETWORK").contains("depot-kay"));
        assertEquals(null, rigado.joinedSsid("RG-1234"));
        // Once the gateway's answer reaches the page, its form gives way to the saved network's row.
        await("saved network listed", () -> find(2131297628) == null && findText("Depot") != null);
        // Its menu's Forget drops it from the gateway; the right password then joins.
        clickText("Depot");
        clickText(R.string.network_cmd_forget);
        await("forgotten on the gateway", () -> !rigado.configuration("RG-1234", "NETWORK").contains("Depot"));
        await("the form again", () -> find(2131297628) != null);
        type(2131297628, "Depot");
        type(2131297313, "depot-key");
        click(2131296436);
        await("gateway on the Wi-Fi", () -> "Depot".equals(rigado.joinedSsid("RG-1234")));
        assertFalse(rigado.configuration("RG-1234", "NETWORK").contains("depot-kay"));
        // Done makes it the network's gateway and leaves its page, and its page's trash removes it;
        // the loading overlay each shows goes once the network's change is saved.
        casa().onBackPressed();
        await("status shown with Done", () -> findText("RG-1234") != null && findTag("done") != null);
        clickTag("done");
        await("the gateway type page", () -> page(GatewaySettingsPage.class) == null);
        await("the network's gateway in the cloud", () -> String.valueOf(((java.util.Map<?, ?>) cloud.network("Warehouse").get("gateway")).get("token")).endsWith("/RG-1234"));
        await("loading overlay gone", () -> !((android.view.View) ui().getLoadingDialog().primary).isShown());
        clickText(2131821162);
        awaitPage(GatewaySettingsPage.class);
        await("status shown with the trash", () -> findText("RG-1234") != null && findTag("trash") != null);
        clickTag("trash");
        click(android.R.id.button1);
        await("gateway removed in the cloud", () -> ((java.util.Map<?, ?>) cloud.network("Warehouse").get("gateway")).get("token") == null);
        await("loading overlay gone", () -> !((android.view.View) ui().getLoadingDialog().primary).isShown());
    }

    /**
     * Job 33: a Hue bridge found by discovery is linked when its button is pressed; its two lights
     * take the fixtures of their types: each is switched off and dimmed from its own page's
     * controls, and one follows its wall switch.
     */
    @Test
    public void hueBridgeIsDiscoveredAndLinked() {
        int desk = hue.addLight("Desk", HueBridgeStandIn.COLOR_TEMPERATURE, "LTW001");
        int hall = hue.addLight("Hall", HueBridgeStandIn.DIMMABLE, "LWB010");
        hue.pressLinkButton();
        // The phone is on the bridge's Wi-Fi: the app looks for bridges only there.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        unlock();
        await("bridge offered", () -> page(ConnectingPage.class) != null);
        // The page links only when asked (its hub button; with no network yet it links at once).
        click(R.id.networkName);
        await("linked", () -> !hue.usernames().isEmpty());
        await("lights read", () -> !casa().hueConnector.copyBridges().isEmpty() && casa().hueConnector.copyBridges().get(0).lights.size() == 2);
        Network2 lights = casa().hueConnector.copyBridges().get(0).network;
        await("lights online", () -> lights.getUnits().size() == 2 && lights.getUnits().stream().allMatch(u -> u.online));
        tab(6010);
        awaitPage(CellListFragment.class);
        switchOffAndDim("Desk", desk, 0.6f);
        // Back on the devices tab, the other light from its own page.
        casa().onBackPressed();
        awaitPage(CellListFragment.class);
        switchOffAndDim("Hall", hall, 0.3f);
        assertEquals(152, bridgeState(desk).optInt("bri"), 3);
        // A wall switch dims Hall: the app reads it through the dimmable light's fixture.
        hue.applyState(hall, "{\"bri\": 51}");
        app.model.Unit hallUnit = lights.getUnits().stream().filter(u -> u.hueId == hall).findFirst().get();
        await("Hall read dimmed", () -> Math.abs(Integer.parseInt(String.valueOf(hallUnit.state), 16) - 51) <= 1);
    }

    /**
     * Opens the light's page (a double tap on its tile), its controls, drags the level slider to
     * the start (off) and then to this fraction; the bridge keeps each. A tap beside the sliders
     * closes the controls.
     */
    private void switchOffAndDim(String name, int light, float level) {
        android.view.View label = soon(() -> findText(name));
        doubleTap(((android.view.View) label.getParent()).findViewById(2131297783));
        awaitPage(LampPage.class);
        click(2131296991);
        ControlsPage controls = awaitPage(ControlsPage.class);
        slide(sliders(controls.getView()).get(0), 0f);
        await(name + " off", () -> !bridgeState(light).optBoolean("on"));
        slide(sliders(controls.getView()).get(0), level);
        await(name + " dimmed", () -> bridgeState(light).optBoolean("on") && Math.abs(bridgeState(light).optInt("bri") - level * 254) <= 3);
        tap(controls.getView());
        await("controls closed", () -> page(ControlsPage.class) == null);
    }

    /** Two finger taps on the view in quick succession, sent through its window. */
    private void doubleTap(android.view.View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        for (long down : new long[] {t, t + 100}) {
            v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        }
        idle();
    }

    /** The state the bridge keeps for this light. */
    private org.json.JSONObject bridgeState(int light) {
        try {
            return new org.json.JSONObject(hue.lightState(light)).getJSONObject("state");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Job 34: in gateway mode the phone opens the network's remote access on the cloud bridge; a
     * remote app's level for the whole network, sent over the bridge, reaches the network's unit.
     * The remote app is a websocket of the test's own that opens a frontend wire of the network
     * with the network's session.
     */
    @Test
    public void gatewayModeOpensRemoteAccessOnTheBridge() {
        StandInUnit u = unit("C0:FF:EE:00:00:34", "Lamp 34");
        u.minKelvin = 0;
        Network2 n = pairedIntoCloudNetwork("Cabin", u);
        openNetworkOf(u);
        more();
        click(2131297086);
        awaitPage(FixtureListPage.class);
        clickText(2131821588);
        awaitPage(GatewaySettingsPage2.class);
        pushToken();
        clickText(2131821163);
        awaitPage(TrashConfirmPage.class);
        await("remote access open", () -> cloud.remoteOnline("Cabin"));
        // the phone holds the network's unit: its link to the unit is up and synced
        await("unit synced", () -> u.configEntry(u.unitId) != null);
        java.net.http.WebSocket remote = java.net.http.HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(java.net.URI.create(cloud.baseAddress().replace("http:", "ws:") + "/bridge/"), new java.net.http.WebSocket.Listener() { }).join();
        remote.sendText("{\"method\":\"open\",\"wire\":1,\"type\":\"WireTypeFrontend\",\"id\":\"" + n.id + "\",\"session\":\"" + n.session + "\"}", true).join();
        remote.sendText("{\"method\":\"updateLevel\",\"wire\":1,\"level\":0.4}", true).join();
        await("network level reached the unit", () -> Math.abs(u.level - 0.4f * 255) < 8);
        remote.abort();
    }

    /** Job 35: the phone becomes the network's mobile gateway (marker kept) and is removed again. */
    @Test
    public void mobileGatewayIsSetAndRemoved() {
        Network2 n = gatewayChoice("Porch");
        pushToken();
        clickText(2131821163);
        awaitPage(TrashConfirmPage.class);
        File marker = new File(dataDir(), "gw");
        assertEquals(3, n.gatewayImageIndex());
        assertTrue("gateway marker", marker.exists());
        clickTag("trash");
        clickText(2131820677);
        await("mobile gateway removed", () -> n.gatewayImageIndex() != 3);
        assertFalse(marker.exists());
    }
}
