package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import app.hue.DispatchAdapter;
import model.Network2;
import veldenia.ambi.R;
import veldenia.ambi.gcm.Gcm;
import veldenia.ambi.gcm.GcmListenerService;
import veldenia.ambi.pages.AboutPage;
import veldenia.ambi.pages.AnchoredPopupFragment;
import veldenia.ambi.pages.BottomNavPage;
import veldenia.ambi.pages.FirmwareUpdatePage;
import veldenia.ambi.pages.FixtureListPage;
import veldenia.ambi.pages.GalleryPage;
import veldenia.ambi.pages.GatewaySettingsPage2;
import veldenia.ambi.pages.GridHelpDialog;
import veldenia.ambi.pages.MorePage;
import veldenia.ambi.pages.NetworkListPage;
import veldenia.ambi.pages.SceneGridPage;
import veldenia.ambi.pages.TrashConfirmPage;
import veldenia.ambi.pages.UserEditPage;
import veldenia.ambi.ui.Casa;

/** Jobs 1 to 4: start and shell. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellJobsTest extends AppRun {

    /** Job 1: licence toggle, home rows, polling timer, a network opens on its bottom tabs. */
    @Test
    public void licenceToggleActivatesTheHomePageAndANetworkOpensOnItsTabs() {
        unlock();
        assertNotNull("polling timer runs once licensed", ui().refreshTimer);
        View logo = view(R.id.configMainLogo);
        assertTrue("the home page's logo shows", logo.getWidth() > 0 && logo.getHeight() > 0);
        for (int row : new int[] {R.id.discoverNetworksRow, R.id.addDeviceRow, R.id.addUserRow, R.id.helpRow}) {
            view(row);
        }
        click(R.id.demoNetworkRow);
        await("bottom tabs", () -> page(BottomNavPage.class) != null);
        tab(6020);
        awaitPage(SceneGridPage.class);
        tab(6021);
        awaitPage(MorePage.class);
        // The page bar's title reads on the bar.
        TextView title = view(2131296320);
        double contrast = contrastOnItsWindow(title);
        assertTrue("\"" + title.getText() + "\" on its bar: contrast " + contrast, contrast >= 4.5);
    }

    /** The app started again by this intent, as the platform does after the process ended. */
    private void startAgain(Intent intent) {
        if (!casa().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        idle();
        controller = Robolectric.buildActivity(Casa.class, intent).setup();
        idle();
    }

    /**
     * Job 2: the phone made the network's mobile gateway (its push token, as Gcm's token callback
     * hands it) stays the gateway after a crash restart and after a boot: index 3, marker kept,
     * remote access back on the bridge.
     */
    @Test
    public void bootAndCrashRestartTheAppInGatewayMode() throws Exception {
        BluetoothAdapter.getDefaultAdapter().setName("Hall phone");
        Network2 n = createNetwork("Porch");
        openNetwork("Porch");
        more();
        click(2131297086);
        awaitPage(FixtureListPage.class);
        clickText(2131821588);
        awaitPage(GatewaySettingsPage2.class);
        new DispatchAdapter(5, ui().gcm).onComplete(Tasks.forResult("push-7"));
        clickText(2131821163);
        awaitPage(TrashConfirmPage.class);
        await("gateway kept by the cloud", () -> !n.changed && String.valueOf(cloud.network("Porch").get("gateway")).contains("fb:push-7"));
        await("remote access open", () -> cloud.remoteOnline("Porch"));
        File marker = new File(dataDir(), "gw");

        List<Throwable> seen = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        try {
            // Casa puts its CrashHandler before the platform's handler when it comes to the front.
            controller.pause().stop().restart().start().resume();
            idle();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash for the test"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals("the platform's handler still hears of it", 1, seen.size());
        assertTrue("crash saved", new String(Files.readAllBytes(new File(dataDir(), "crash").toPath())).contains("crash for the test"));
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull("restart scheduled", restart);
        assertTrue(casa().isFinishing());
        startAgain(shadowOf(restart.operation).getSavedIntent());
        assertEquals("still the gateway after the restart", 3, network("Porch").gatewayImageIndex());
        assertTrue(marker.exists());
        await("remote access back", () -> cloud.remoteOnline("Porch"));

        controller.pause().stop().destroy();
        await("remote access gone with the app", () -> !cloud.remoteOnline("Porch"));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("boot starts the app in gateway mode", started);
        assertEquals(Casa.class.getName(), started.getComponent().getClassName());
        startAgain(started);
        assertEquals("still the gateway after the boot", 3, network("Porch").gatewayImageIndex());
        assertTrue(marker.exists());
        await("remote access back after the boot", () -> cloud.remoteOnline("Porch"));
    }

    /** Job 3: a push message is queued by the service and synced when the app comes to the front. */
    @Test
    public void pushMessageIsQueuedAndSyncedOnStart() throws Exception {
        GcmListenerService service = Robolectric.buildService(GcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("cloud@fcm").addData("network", "n:1234").build());
        File queue = new File(dataDir(), "gcm_count");
        assertTrue(new String(Files.readAllBytes(queue.toPath())).contains("n:1234"));
        assertEquals(1, Gcm.gcmCount);
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("synced on start", 0, Gcm.gcmCount);
        assertTrue(new String(Files.readAllBytes(queue.toPath())).contains("\"gcmCount\":0"));
    }

    /**
     * Job 4: the help row opens the about page from the server; the floating help button, which
     * reads Help, opens its page's help grid under a finger put where it is drawn: the home page's,
     * and the account page's, whose scroll view lies under the button, its rows under the page bar.
     */
    @Test
    public void helpRowOpensTheAboutPageAndHelpButtonTheHelpGrid() {
        unlock();
        click(R.id.helpRow);
        AboutPage about = awaitPage(AboutPage.class);
        assertEquals(app.getString(R.string.about), about.pageName);
        String url = shadowOf((WebView) view(R.id.helpWebView)).getLastLoadedUrl();
        assertTrue(url, url == null || url.startsWith(cloud.baseAddress() + "/about/"));
        casa().getSupportFragmentManager().popBackStack();
        idle();
        touch(helpButton());
        // The help grid is a dialog (its content is the dialog's view, so the fragment has none).
        await("GridHelpDialog shown", () -> page(GridHelpDialog.class) != null && page(GridHelpDialog.class).getDialog() != null && page(GridHelpDialog.class).getDialog().isShowing());
        assertNotNull(findText(app.getString(R.string.releaseAllSwitches)));
        assertFalse(texts().toString(), texts().toString().contains("%1$"));
        // a finger on the grid closes it
        touch(page(GridHelpDialog.class).getDialog().getWindow().getDecorView());
        await("GridHelpDialog closed", () -> page(GridHelpDialog.class) == null);
        click(R.id.addUserRow);
        awaitPage(UserEditPage.class);
        touch(helpButton());
        await("the account page's GridHelpDialog shown", () -> page(GridHelpDialog.class) != null && page(GridHelpDialog.class).getDialog() != null && page(GridHelpDialog.class).getDialog().isShowing());
        assertNotNull(findText(app.getString(2131821419)));
        // The grid's first row starts under the page bar: the host's bar the bar's layout is drawn in.
        View bar = (View) casa().getSupportActionBar().getCustomView().getParent();
        int[] barAt = new int[2], rowAt = new int[2];
        bar.getLocationOnScreen(barAt);
        page(GridHelpDialog.class).contentLayout.getChildAt(0).getLocationOnScreen(rowAt);
        assertTrue("first row at " + rowAt[1] + ", the page bar ends at " + (barAt[1] + bar.getHeight()), rowAt[1] >= barAt[1] + bar.getHeight());
    }

    /**
     * Job 4: on the Photos tab the help button, taken out while the add menu shows, is back once
     * back has closed the menu; a finger on it opens the tab's help grid.
     */
    @Test
    public void photosTabHelpButtonIsBackAfterTheAddMenu() {
        createNetwork("Loft");
        openNetwork("Loft");
        tab(6011);
        awaitPage(GalleryPage.class);
        clickTag("edit");
        clickTag("add");
        View menu = page(AnchoredPopupFragment.class).getDialog().getWindow().getDecorView();
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        await("add menu closed", () -> page(AnchoredPopupFragment.class) == null);
        oneHelpButtonTakesTheFinger();
        await("the Photos tab's GridHelpDialog shown", () -> page(GridHelpDialog.class) != null && page(GridHelpDialog.class).getDialog() != null && page(GridHelpDialog.class).getDialog().isShowing());
        assertNotNull(findText(app.getString(2131821212)));
    }

    /** The floating help button of the page shown, with its word. */
    private ViewGroup helpButton() {
        ViewGroup button = view(2131296830);
        assertEquals(app.getString(R.string.help), ((TextView) button.getChildAt(1)).getText().toString());
        return button;
    }

    /**
     * Job 4: the network list's type menu, second option, opens the firmware upgrade page on the
     * demo network's units: unit 2 on regular, unit 12 on extended firmware, each shown with its
     * version.
     */
    @Test
    public void typeMenuOpensTheFirmwareUpgradePageOnDemoUnits() {
        openDemoNetwork();
        more();
        click(2131297109);
        awaitPage(NetworkListPage.class);
        click(R.id.typeButtons);
        click(2131821818);
        FirmwareUpdatePage upgrade = awaitPage(FirmwareUpdatePage.class);
        assertEquals("one unit per grade shown", 1, ((ViewGroup) view(R.id.upgradeList)).getChildCount());
        assertEquals(1, ((ViewGroup) view(R.id.upgradeListGradlePaths)).getChildCount());
        assertEquals(0x1901, upgrade.regularFirmware.firmware);
        assertEquals(0x2201, upgrade.extendedFirmware.firmware);
    }
}
