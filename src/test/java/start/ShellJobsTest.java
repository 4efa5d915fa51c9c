package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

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

import veldenia.ambi.R;
import veldenia.ambi.gcm.Gcm;
import veldenia.ambi.gcm.GcmListenerService;
import veldenia.ambi.pages.AboutPage;
import veldenia.ambi.pages.BottomNavPage;
import veldenia.ambi.pages.GridHelpDialog;
import veldenia.ambi.pages.MorePage;
import veldenia.ambi.pages.SceneGridPage;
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
        for (int row : new int[] {R.id.discoverNetworksRow, R.id.addDeviceRow, R.id.addUserRow, R.id.helpRow}) {
            view(row);
        }
        click(R.id.demoNetworkRow);
        await("bottom tabs", () -> page(BottomNavPage.class) != null);
        tab(6020);
        awaitPage(SceneGridPage.class);
        tab(6021);
        awaitPage(MorePage.class);
    }

    /** Job 2: boot with the gateway marker starts Casa; a crash is saved and Casa restarts. */
    @Test
    public void bootAndCrashRestartTheAppInGatewayMode() throws Exception {
        File marker = new File(dataDir(), "gw");
        assertTrue(marker.createNewFile());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("boot starts the app in gateway mode", started);
        assertEquals(Casa.class.getName(), started.getComponent().getClassName());

        List<Throwable> seen = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        try {
            controller.pause().stop().restart().start().resume();
            idle();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash for the test"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals("the platform's handler still hears of it", 1, seen.size());
        assertTrue("crash saved", new String(Files.readAllBytes(new File(dataDir(), "crash").toPath())).contains("crash for the test"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertNotNull("restart scheduled", alarms.getNextScheduledAlarm());
        assertTrue(casa().isFinishing());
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

    /** Job 4: the help row opens the about page from the server; the help button the help grid. */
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
        click(2131296830);
        // The help grid is a dialog (its content is the dialog's view, so the fragment has none).
        await("GridHelpDialog shown", () -> page(GridHelpDialog.class) != null && page(GridHelpDialog.class).getDialog() != null && page(GridHelpDialog.class).getDialog().isShowing());
        assertNotNull(findText(app.getString(R.string.releaseAllSwitches)));
        assertFalse(texts().toString(), texts().toString().contains("%1$"));
    }
}
