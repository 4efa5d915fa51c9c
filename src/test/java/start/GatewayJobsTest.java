package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import model.Network2;
import standin.hue.HueBridgeStandIn;
import standin.unit.StandInUnit;
import veldenia.ambi.R;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.pages.AddGatewayPage;
import veldenia.ambi.pages.ConnectingPage;
import veldenia.ambi.pages.FixtureListPage;
import veldenia.ambi.pages.GatewayPairPage;
import veldenia.ambi.pages.GatewaySettingsPage;
import veldenia.ambi.pages.GatewaySettingsPage2;
import veldenia.ambi.pages.RebootSchedulePage;
import veldenia.ambi.pages.TrashConfirmPage;

/** Jobs 31 to 35: gateways and bridges. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GatewayJobsTest extends AppRun {

    /** A cloud network, opened, with its gateway choice (More, gateways, the gateway row). */
    private Network2 gatewayChoice(String name) {
        Network2 n = createNetwork(name);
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

    /** Job 31: a cloud gateway seen over BLE is paired to the network in the cloud. */
    @Test
    public void cloudGatewayIsPairedToTheNetwork() {
        StandInUnit gateway = unit("C0:FF:EE:00:00:31", "GW-0042");
        gateway.fixtureType = 6;
        gateway.advertisedService = BluetoothConnector.deviceUuid;
        Network2 n = gatewayChoice("Hall");
        clickText(2131821159);
        awaitPage(GatewayPairPage.class);
        await("gateway offered", () -> findText("GW-0042") != null);
        clickText("GW-0042");
        clickText(R.string.ok_title);
        await("gateway paired in the cloud", () -> n.id.equals(cloud.gatewayNetwork("GW-0042")));
    }

    /** Job 32: a Rigado gateway added by its barcode shows its status and keeps a reboot schedule. */
    @Test
    public void rigadoGatewayShowsStatusAndKeepsItsRebootSchedule() {
        rigado.addGateway("RG-1234", "2.1.0");
        gatewayChoice("Warehouse");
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
        scrollToEnd();
        clickText(R.string.casa_menu_diagnostics);
        awaitPage(RebootSchedulePage.class);
        clickTag("done");
        await("reboot schedule kept", () -> rigado.configuration("RG-1234", "APP_SET") != null);
        assertTrue(rigado.configuration("RG-1234", "APP_SET").contains("SUN"));
        assertEquals("RG-1234", settings.fallbackName);
    }

    /** Job 33: a Hue bridge found by discovery is linked when its button is pressed, and its lights read. */
    @Test
    public void hueBridgeIsDiscoveredAndLinked() {
        hue.addLight("Desk", HueBridgeStandIn.COLOR_TEMPERATURE, "LTW001");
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
        await("light read", () -> !casa().hueConnector.copyBridges().isEmpty() && casa().hueConnector.copyBridges().get(0).lights.size() == 1);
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
