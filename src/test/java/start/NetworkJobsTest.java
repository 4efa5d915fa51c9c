package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import android.view.KeyEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.model.KeyRole;
import app.model.NetworkMode;
import model.Network2;
import veldenia.ambi.R;
import veldenia.ambi.pages.AccountFormFragment;
import veldenia.ambi.pages.BottomNavPage;
import veldenia.ambi.pages.ConfigPage;
import veldenia.ambi.pages.FeedbackPage;
import veldenia.ambi.pages.NetworkHistoryPage;
import veldenia.ambi.pages.NetworkListPage;
import veldenia.ambi.pages.NetworkModeFragment;
import veldenia.ambi.pages.NetworkSettingsPage;
import veldenia.ambi.pages.OptionListPage;
import veldenia.ambi.pages.SettingsPage;
import veldenia.ambi.pages.UnitSettingsPage;
import veldenia.ambi.pages.UserEditPage;
import veldenia.ambi.pages.UserPrivilegesPage;

/** Jobs 5 to 12: networks and account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkJobsTest extends AppRun {

    private void openNetworkSettings(String name, int row) {
        openNetwork(name);
        more();
        click(2131297089);
        awaitPage(UnitSettingsPage.class);
        click(row);
    }

    /**
     * Job 5: a new closed network, its radio mode picked on the form's mode row, is kept by the
     * cloud; a user key added to it reaches the cloud too.
     */
    @Test
    public void newNetworkIsStoredInTheCloudAndGetsAKey() {
        Network2 created = createNetwork("Atelier", () -> {
            clickText(2131821851);
            awaitPage(NetworkModeFragment.class);
            clickText(2131821847);
            awaitPage(NetworkSettingsPage.class);
            assertNotNull("the mode row names the mode", findText(app.getString(2131821847)));
        });
        assertEquals(NetworkMode.NetworkMode1M, created.mode);
        Map<String, Object> doc = cloud.network("Atelier");
        assertEquals(created.uuid, doc.get("uuid"));
        openNetworkSettings("Atelier", 2131297105);
        awaitPage(NetworkSettingsPage.class);
        click(2131297181);
        awaitPage(AccountFormFragment.class);
        type(2131296878, "Guest");
        type(2131296880, "Lamp-Keeper-2024!");
        clickTag(KeyRole.RoleUser);
        clickTag("done");
        awaitPage(NetworkSettingsPage.class);
        clickTag("save");
        await("key in the cloud", () -> String.valueOf(cloud.network("Atelier").get("keyStore")).contains("Guest"));
    }

    /** Job 6: the network list refreshes from the cloud and deletes a network after its code is typed back. */
    @Test
    public void networkListDeletesANetworkAfterTheCodeIsTypedBack() {
        createNetwork("Garage");
        more();
        click(2131297109);
        awaitPage(NetworkListPage.class);
        clickTag("refresh");
        await("list synced", () -> !network("Garage").isSyncing());
        longTap("Garage");
        click(2131820652);
        int code = numberShown();
        type(2131297361, String.valueOf(code));
        clickText(2131820719);
        await("network deleted", () -> network("Garage") == null && cloud.network("Garage") == null);
        assertNull(findText("Garage"));
    }

    /**
     * Job 6: an open network is left for the home page by its close button, and from its network
     * list by the back key (to the network, then home).
     */
    @Test
    public void openNetworkIsLeftForTheHomePage() {
        openDemoNetwork();
        clickTag("close");
        awaitPage(ConfigPage.class);
        assertNull(page(BottomNavPage.class));
        click(R.id.demoNetworkRow);
        awaitPage(BottomNavPage.class);
        more();
        click(2131297109);
        awaitPage(NetworkListPage.class);
        for (int i = 0; i < 2; i++) {
            casa().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            casa().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            idle();
        }
        awaitPage(ConfigPage.class);
        assertNull(page(BottomNavPage.class));
        assertNull(page(NetworkListPage.class));
    }

    /** Job 7: a backup goes to the cloud's history and is restored from the list. */
    @Test
    public void backupIsKeptInTheCloudHistoryAndRestored() {
        createNetwork("Studio");
        openNetworkSettings("Studio", 2131297097);
        awaitPage(NetworkHistoryPage.class);
        clickText(2131821746);
        type(2131296627, "before the party");
        clickText(2131820677);
        await("backup in the cloud", () -> cloud.history("Studio").stream().anyMatch(h -> "before the party".equals(h.get("description"))));
        await("backup listed", () -> findText("before the party") != null);
        clickText("before the party");
        clickText(2131821758);
        if (findText(app.getString(2131820677)) != null) {
            clickText(2131820677);
        }
        await("restored", () -> cloud.history("Studio").stream().anyMatch(h -> String.valueOf(h.get("description")).startsWith("restored")));
    }

    /** Job 8: account created, edited, logged out and in again, then deleted; the cloud follows. */
    @Test
    public void cloudAccountIsCreatedEditedAndDeleted() {
        unlock();
        signUp("ada@example.org", "Analytical-Engine-1843");
        assertNotNull(cloud.user("ada@example.org"));
        click(R.id.addUserRow);
        awaitPage(UserEditPage.class);
        type(2131297819, "Ada");
        // An edit is sent with the account's password, typed again.
        type(2131297828, "Analytical-Engine-1843");
        clickTag("save");
        await("name kept", () -> "Ada".equals(cloud.user("ada@example.org").get("firstName")));
        click(2131297825);
        await("logged out", () -> casa().domain.user == null);
        click(R.id.addUserRow);
        awaitPage(UserEditPage.class);
        type(2131297816, "ada@example.org");
        type(2131297828, "Analytical-Engine-1843");
        clickText(2131820674);
        await("logged in", () -> casa().domain.user != null && casa().domain.user.session != null);
        click(2131297831);
        awaitPage(UserPrivilegesPage.class);
        casa().getSupportFragmentManager().popBackStack();
        idle();
        click(2131297815);
        assertNotNull("the delete dialog names the account", findText(app.getString(2131821642, "ada@example.org")));
        type(2131297313, "Analytical-Engine-1843");
        clickText(2131820677);
        await("account deleted", () -> cloud.user("ada@example.org") == null);
    }

    /** Job 9: with sites on, a new site made on the site list is kept by the cloud. */
    @Test
    public void siteIsCreatedInTheCloud() {
        unlock();
        signUp("site@example.org", "Many-Rooms-Here-77");
        openNewSiteForm();
        assertTrue(casa().domain.siteEnabled);
        type(R.id.site_name, "Head office");
        type(R.id.site_description, "Quay 4");
        clickTag("save");
        await("site in the cloud", () -> cloud.site("Head office") != null);
        assertEquals("Quay 4", cloud.site("Head office").get("address"));
        await("site listed", () -> casa().domain.getSites().stream().anyMatch(s -> "Head office".equals(s.siteName)));
    }

    /** Job 10: a toggle and the language chosen on the settings page are kept in app.plist. */
    @Test
    public void settingsAreKeptInTheAppSettingsFile() throws Exception {
        unlock();
        click(R.id.swSettings);
        awaitPage(SettingsPage.class);
        boolean before = casa().domain.preferPreviousNetwork;
        tap(view(R.id.stateQToggle));
        assertEquals(!before, casa().domain.preferPreviousNetwork);
        click(R.id.languageSelectContainer);
        awaitPage(OptionListPage.class);
        clickText("Deutsch");
        await("language set", () -> "de".equals(casa().domain.preferredUiLanguage));
        JSONObject plist = new JSONObject(new String(Files.readAllBytes(new File(dataDir(), "app.plist").toPath())));
        assertEquals("de", plist.getString("preferredUiLanguage"));
        assertEquals(!before, plist.getBoolean("preferPreviousNetwork"));
    }

    private void sendFeedback(String message, boolean diagnostics) {
        openDemoNetwork();
        more();
        click(2131297079);
        awaitPage(FeedbackPage.class);
        type(2131297718, "tester@example.org");
        type(R.id.textAreaText, message);
        if (!diagnostics) {
            toggle(app.getString(2131821052));
        }
        clickTag("send");
    }

    /** Job 11: feedback with diagnostics reaches the cloud. */
    @Test
    public void feedbackWithDiagnosticsReachesTheCloud() {
        sendFeedback("The hall light flickers", true);
        await("feedback received", () -> !cloud.feedback().isEmpty());
        Map<String, Object> sent = cloud.feedback().get(0);
        assertEquals("The hall light flickers", sent.get("message"));
        assertEquals("tester@example.org", sent.get("email"));
        assertTrue("diagnostics attached", ((Map<?, ?>) sent.get("diagnostics")).containsKey("app"));
    }

    /** Job 12: a "#" command sent as feedback changes the app instead. */
    @Test
    public void debugCommandInFeedbackSetsTheUpdateChannel() {
        sendFeedback("#update from beta-7", false);
        await("channel set", () -> "beta-7".equals(casa().domain.updateChannel));
    }
}
