package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.log.DisplayUtils;
import app.model.FirmwareGrade;
import app.model.KeyRole;
import app.model.NetworkMode;
import app.model.SiteGroup;
import app.model.Vendor;
import model.Network2;
import standin.unit.StandInUnit;
import veldenia.ambi.R;
import veldenia.ambi.pages.AccountFormFragment;
import veldenia.ambi.pages.BottomNavPage;
import veldenia.ambi.pages.ConfigPage;
import veldenia.ambi.pages.FeedbackPage;
import veldenia.ambi.pages.LocationPickerPage;
import veldenia.ambi.pages.NetworkHistoryPage;
import veldenia.ambi.pages.NetworkListPage;
import veldenia.ambi.pages.NetworkModeFragment;
import veldenia.ambi.pages.NetworkSettingsPage;
import veldenia.ambi.pages.OptionListPage;
import veldenia.ambi.pages.SettingsPage;
import veldenia.ambi.pages.SiteEditFragment;
import veldenia.ambi.pages.SiteListPage;
import veldenia.ambi.pages.SitePrivilegesPage;
import veldenia.ambi.pages.UnitSettingsPage;
import veldenia.ambi.pages.UserEditPage;
import veldenia.ambi.pages.UserListPage;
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
     * cloud and opens with its long name whole on the page bar (two lines) and its empty units
     * tab's words whole above the bottom tabs; a new scene's empty units tab's hint reads as well
     * as the empty scenes tab's (job 28); a user key added to it reaches the cloud too.
     */
    @Test
    public void newNetworkIsStoredInTheCloudAndGetsAKey() {
        String name = "North Wing Conference Room Lighting";
        Network2 created = createNetwork(name, () -> {
            clickText(2131821851);
            awaitPage(NetworkModeFragment.class);
            clickText(2131821847);
            awaitPage(NetworkSettingsPage.class);
            assertNotNull("the mode row names the mode", findText(app.getString(2131821847)));
        });
        assertEquals(NetworkMode.NetworkMode1M, created.mode);
        Map<String, Object> doc = cloud.network(name);
        assertEquals(created.uuid, doc.get("uuid"));
        await("the network open", () -> page(NetworkSettingsPage.class) == null && findText(name) != null);
        TextView title = findText(name);
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue("the name drawn whole", title.getGlobalVisibleRect(seen) && seen.height() == title.getHeight()
                && title.getHeight() >= title.getLayout().getHeight() + title.getTotalPaddingTop() + title.getTotalPaddingBottom());
        int[] tabs = new int[2];
        view(2131297151).getLocationInWindow(tabs);
        for (int words : new int[] {2131821513, 2131821512}) {
            TextView shown = soon(() -> findText(app.getString(words)));
            assertTrue(shown.getText() + " drawn whole above the tabs", shown.getGlobalVisibleRect(seen) && seen.width() == shown.getWidth()
                    && seen.height() == shown.getHeight() && seen.bottom <= tabs[1]);
        }
        tab(6020);
        double scenesHint = contrastOnItsWindow(soon(() -> findText(app.getString(2131822165))));
        clickTag("edit");
        clickTag("add");
        typeInto(app.getString(2131822167).replaceAll(":$", ""), "Evening");
        clickText(app.getResources().getTextArray(2130903043)[0].toString());
        double unitsHint = contrastOnItsWindow(soon(() -> findText(app.getString(R.string.unit_scene_grid_description))));
        assertTrue("units hint " + unitsHint + ", scenes hint " + scenesHint, unitsHint >= scenesHint);
        clickTag("close");
        openNetworkSettings(name, 2131297105);
        awaitPage(NetworkSettingsPage.class);
        click(2131297181);
        awaitPage(AccountFormFragment.class);
        type(2131296878, "Guest");
        type(2131296880, "Lamp-Keeper-2024!");
        clickTag(KeyRole.RoleUser);
        clickTag("done");
        awaitPage(NetworkSettingsPage.class);
        clickTag("save");
        await("key in the cloud", () -> String.valueOf(cloud.network(name).get("keyStore")).contains("Guest"));
    }

    /** Job 5: a new network is saved with the radio channels its form was given, not their neighbours. */
    @Test
    public void newNetworkKeepsItsRadioChannels() {
        short[] given = new short[1];
        Network2 created = createNetwork("Annex", () -> given[0] = page(NetworkSettingsPage.class).network.channels);
        assertEquals(given[0], created.channels);
    }

    /**
     * Job 5: a key added to a new network before its first save: the save asks the admin key's
     * password first (the key review), both keys reach the cloud, and the keys page lists them
     * again while they wait for units (pending).
     */
    @Test
    public void keyAddedBeforeTheFirstSaveIsKeptAndListed() {
        newNetworkForm("Loft");
        click(2131297181);
        awaitPage(AccountFormFragment.class);
        type(2131296878, "Cleaner");
        type(2131296880, "Mop-and-Bucket-99!");
        clickTag("done");
        awaitPage(NetworkSettingsPage.class);
        saveNewNetwork();
        await("both keys in the cloud", () -> cloud.network("Loft") != null && String.valueOf(cloud.network("Loft").get("keyStore")).contains("Cleaner")
                && String.valueOf(cloud.network("Loft").get("keyStore")).contains("Owner-Key-2024!"));
        await("settings closed", () -> page(NetworkSettingsPage.class) == null);
        openNetworkSettings("Loft", 2131297105);
        assertNotNull("the pending key is listed", findText("Cleaner"));
    }

    /**
     * Job 5: a placed network is moved on the map to where the phone is now (the locate action);
     * back pressed while that save runs leaves the page once, and the cloud keeps the move.
     */
    @Test
    public void placedNetworkIsMovedOnTheMapWhileBackLeavesTheSave() {
        phoneAt(46.94, 7.44);
        createNetwork("Chalet");
        openNetworkSettings("Chalet", 2131297104);
        placeNetworkAtThePhone();
        await("placed", () -> Double.valueOf(46.9).equals(cloud.network("Chalet").get("latitude")));
        await("settings closed", () -> page(NetworkSettingsPage.class) == null);
        phoneAt(46.2, 6.14);
        click(2131297104);
        awaitPage(NetworkSettingsPage.class);
        tap((View) view(2131297212).getParent());
        LocationPickerPage moved = awaitPage(LocationPickerPage.class);
        await("the map shows the place", () -> findText("46.90000, 7.40000 (zoom 14)") != null);
        clickTag("locate");
        await("the phone's new position picked", () -> moved.currentLocation != null);
        clickTag("done");
        awaitPage(NetworkSettingsPage.class);
        findTag("save").performClick();
        casa().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        casa().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        await("moved in the cloud", () -> Double.valueOf(46.2).equals(cloud.network("Chalet").get("latitude")));
        run(1000);
        assertNull(page(NetworkSettingsPage.class));
        assertNotNull("one page left, not two", page(UnitSettingsPage.class));
    }

    /**
     * Job 5: a placed network's unit is sent the network's place with its time, latitude and
     * longitude each in its own field.
     */
    @Test
    public void placedNetworksUnitIsSentItsPlace() {
        StandInUnit u = unit("C0:FF:EE:00:00:01", "Lamp 1");
        phoneAt(46.94, 7.44);
        createNetwork("Chalet");
        openNetworkSettings("Chalet", 2131297104);
        placeNetworkAtThePhone();
        await("placed", () -> Double.valueOf(46.9).equals(cloud.network("Chalet").get("latitude")));
        await("settings closed", () -> page(NetworkSettingsPage.class) == null);
        reopen();
        addFromHomePage("Chalet", u);
        pairedInto("Chalet", u);
        await("the network's place sent to the unit", () -> u.latitude == 469000000 && u.longitude == 74000000);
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
        // The row names the network's firmware and counts its units.
        String grade = app.getString(FirmwareGrade.ICON_IDS[network("Garage").grade.ordinal()]);
        assertNotNull("firmware and unit count", findText(grade + "\n" + app.getString(2131821968, 0)));
        longTap("Garage");
        click(2131820652);
        int code = numberShown();
        assertNotNull("the dialog's No button", findText("No"));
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

    /**
     * Job 6: with two cloud networks, "all" asks which network; the unit picked into one is paired
     * there (the chooser closes, that network opens) and, the app closed and opened again, listed
     * on the network's devices tab, and the cloud keeps it.
     */
    @Test
    public void cloudNetworksUnitIsListedAfterTheAppIsOpenedAgain() {
        StandInUnit u = unit("C0:FF:EE:00:00:07", "Lamp 7");
        createNetwork("Attic");
        await("settings closed", () -> page(NetworkSettingsPage.class) == null);
        newNetworkFormFromMore("Cellar");
        saveNewNetwork();
        await("Cellar kept by the cloud, settings closed", () -> cloud.network("Cellar") != null && network("Cellar") != null && network("Cellar").id != null
                && page(NetworkSettingsPage.class) == null);
        reopen();
        addFromHomePage(null, u);
        awaitPage(NetworkListPage.class);
        assertNotNull("the chooser", findText(app.getString(2131821083)));
        clickText("Attic");
        Network2 n = pairedInto("Attic", u);
        assertNull("chooser closed", page(NetworkListPage.class));
        assertEquals(Long.parseLong(n.uuid, 16), u.networkId);
        reopen();
        click(R.id.demoNetworkRow);
        awaitPage(BottomNavPage.class);
        openNetwork("Attic");
        tab(6010);
        awaitPage(veldenia.ambi.pages.CellListFragment.class);
        await("unit listed", () -> findText("Lamp 7") != null);
        assertEquals(1, ((java.util.List<?>) cloud.network("Attic").get("units")).size());
    }

    /** Job 7: a backup goes to the cloud's history; restored after a rename, the open network shows the backup's name again. */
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
        casa().getSupportFragmentManager().popBackStack();
        idle();
        click(2131297104);
        awaitPage(NetworkSettingsPage.class);
        type(2131297220, "Workshop");
        clickTag("save");
        await("renamed in the cloud", () -> cloud.network("Workshop") != null && page(NetworkSettingsPage.class) == null);
        // The rename's own export is over before the restore, as when a user comes back later.
        await("nothing left to export", () -> network("Workshop").exportDueTime == 0);
        click(2131297097);
        awaitPage(NetworkHistoryPage.class);
        clickText("before the party");
        clickText(2131821758);
        if (findText(app.getString(2131820677)) != null) {
            clickText(2131820677);
        }
        await("restored", () -> cloud.history("Studio").stream().anyMatch(h -> String.valueOf(h.get("description")).startsWith("restored")));
        await("the app took the restored copy", () -> network("Studio") != null);
        for (int i = 0; i < 2; i++) {
            casa().getSupportFragmentManager().popBackStack();
            idle();
        }
        await("its page shows the restored name", () -> findText("Studio") != null);
        // The merge that took the copy showed the loading overlay; it goes once the sync ends.
        await("loading overlay gone", () -> findText(app.getString(2131822293, "Studio")) == null);
    }

    /**
     * Job 5: a network whose stored copy holds a schedule event of a type this app doesn't know
     * (as a newer app writes) is still saved and synced after a rename.
     */
    @Test
    public void networkWithAnEventOfAnUnknownTypeIsStillSaved() throws Exception {
        Network2 n = createNetwork("Studio");
        await("settings closed", () -> page(NetworkSettingsPage.class) == null);
        await("nothing left to export", () -> n.exportDueTime == 0);
        File file = new File(n.getDirectory(), "config.plist");
        JSONObject stored = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        stored.put("events", new org.json.JSONArray().put(new JSONObject().put("id", 1).put("revision", 1).put("type", 99)));
        Files.write(file.toPath(), stored.toString().getBytes("UTF-8"));
        reopen();
        click(R.id.demoNetworkRow);
        awaitPage(BottomNavPage.class);
        openNetworkSettings("Studio", 2131297104);
        awaitPage(NetworkSettingsPage.class);
        type(2131297220, "Workshop");
        clickTag("save");
        await("renamed in the cloud", () -> cloud.network("Workshop") != null && page(NetworkSettingsPage.class) == null);
    }

    /** Job 8: the form for a new account offers "Create account" as its save label, not "Update". */
    @Test
    public void newAccountFormSavesUnderCreateAccount() {
        unlock();
        newAccountForm("grace@example.org", "Compiler-A0-1952");
        assertEquals(app.getString(2131820651), ((TextView) findTag("save")).getText().toString());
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
        View form = view(2131297819);
        clickTag("save");
        // The page is built again once the app has the cloud's answer (which sets the user again).
        await("name kept", () -> "Ada".equals(cloud.user("ada@example.org").get("firstName")) && find(2131297819) != form);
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

    /**
     * Job 8: a user's role on a site's access list: each row of the role page sets the role its
     * label names, as the access list names it (User a user, Administrator an administrator), read
     * back from the cloud's list. An address with no account is refused with a message and OK.
     */
    @Test
    public void roleRowsSetTheRolesTheyName() {
        unlock();
        signUp("bob@example.org", "Bobs-Own-Secret-55");
        click(R.id.addUserRow);
        awaitPage(UserEditPage.class);
        click(2131297825);
        await("logged out", () -> casa().domain.user == null);
        signUp("ada@example.org", "Analytical-Engine-1843");
        openNewSiteForm();
        type(R.id.site_name, "Lab");
        clickTag("save");
        await("site listed", () -> page(SiteEditFragment.class) == null && findText("Lab") != null);
        clickText("Lab");
        await("site open", () -> page(BottomNavPage.class) != null);
        more();
        click(2131297118);
        awaitPage(SitePrivilegesPage.class);
        // an address with no account: the alert says why, and its one button reads OK
        clickTag("add");
        type(R.id.privilegesEmailText, "nobody@example.org");
        clickText(2131820677);
        java.util.function.Supplier<android.app.Dialog> alert = () -> {
            androidx.fragment.app.DialogFragment f = (androidx.fragment.app.DialogFragment) casa().getSupportFragmentManager().findFragmentByTag("SitePrivilegesPageAlert");
            return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f.getDialog() : null;
        };
        await("refusal shown", () -> alert.get() != null);
        android.app.Dialog refusal = alert.get();
        assertEquals("The user could not be given access. Check that the e-mail address belongs to an account.",
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        assertEquals("OK", ((TextView) refusal.findViewById(android.R.id.button1)).getText().toString());
        assertEquals(View.GONE, refusal.findViewById(android.R.id.button2).getVisibility());
        tap(refusal.findViewById(android.R.id.button1));
        assertNull(alert.get());
        clickTag("add");
        type(R.id.privilegesEmailText, "bob@example.org");
        clickText(2131820677);
        awaitPage(UserListPage.class);
        String bob = (String) cloud.user("bob@example.org").get("uuid");
        assertEquals(1, ((Map<?, ?>) cloud.site("Lab").get("acl")).get(bob));
        Drawable.ConstantState check = app.getDrawable(R.drawable.ic_status_check).getConstantState();
        assertEquals("a plain user is a member", check, ((ImageView) view(R.id.memberStatusIcon)).getDrawable().getConstantState());
        assertNotEquals(check, ((ImageView) view(R.id.ownerStatusIcon)).getDrawable().getConstantState());
        // each row reads as the access list names the role it sets (user, installer, administrator)
        int[] rows = {R.id.memberNameText, R.id.adminNameText, R.id.ownerNameText};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(KeyRole.label(casa(), KeyRole.fromOrdinal(i + 1)), ((TextView) view(rows[i])).getText().toString());
        }
        click(R.id.ownerNameText);
        await("owner is administrator", () -> Integer.valueOf(3).equals(((Map<?, ?>) cloud.site("Lab").get("acl")).get(bob)));
    }

    /**
     * Job 9: with sites on, a new site made on the site list is kept by the cloud; opened from the
     * list, its devices page attaches a network, which the cloud keeps and the list counts.
     */
    @Test
    public void siteIsCreatedInTheCloudAndANetworkAttached() {
        createNetwork("Annex");
        clickTag("close");
        awaitPage(ConfigPage.class);
        signUp("site@example.org", "Many-Rooms-Here-77");
        openNewSiteForm();
        assertTrue(casa().domain.siteEnabled);
        type(R.id.site_name, "Head office");
        type(R.id.site_description, "Quay 4");
        clickTag("save");
        await("site in the cloud", () -> cloud.site("Head office") != null);
        assertEquals("Quay 4", cloud.site("Head office").get("address"));
        await("site listed", () -> page(SiteEditFragment.class) == null && findText("Head office") != null);
        clickText("Head office");
        await("site open", () -> page(BottomNavPage.class) != null);
        click(2131297779);
        awaitPage(NetworkListPage.class);
        clickText("Annex");
        await("attached in the cloud", () -> String.valueOf(cloud.site("Head office").get("networks")).contains("Annex"));
        clickTag("close");
        awaitPage(ConfigPage.class);
        click(R.id.addSiteRow);
        awaitPage(SiteListPage.class);
        View row = findText("Head office");
        while (!(row.getTag() instanceof SiteGroup)) {
            row = (View) row.getParent();
        }
        TextView count = row.findViewById(2131297176);
        assertEquals(app.getString(2131822240), count.getText().toString());
        assertEquals(1, casa().domain.getSites().get(0).networks.size());
    }

    /**
     * Job 9: Back from the site list before its refresh is answered: the app goes on, a site made
     * afterwards is kept and listed.
     */
    @Test
    public void siteListLeftBeforeItsRefreshIsAnsweredGoesOn() {
        unlock();
        signUp("site@example.org", "Many-Rooms-Here-77");
        click(R.id.swSettings);
        awaitPage(SettingsPage.class);
        tap(view(R.id.phoneNotifyToggle));
        casa().getSupportFragmentManager().popBackStack();
        idle();
        click(R.id.addSiteRow);
        SiteListPage list = awaitPage(SiteListPage.class);
        // the stand-in answers the refresh only once the list has been left
        synchronized (cloud) {
            clickTag("refresh");
            casa().onBackPressed();
            await("the site list left", () -> list.getActivity() == null);
        }
        click(R.id.addSiteRow);
        awaitPage(SiteListPage.class);
        clickTag("add");
        awaitPage(SiteEditFragment.class);
        type(R.id.site_name, "Lab");
        clickTag("save");
        await("site listed", () -> page(SiteEditFragment.class) == null && findText("Lab") != null);
        assertFalse("no crash saved", new File(dataDir(), "crash").exists());
    }

    /**
     * Job 10: toggles (Hue shown on while it is on), the language and the theme chosen on the
     * settings page are kept in app.plist; the theme is applied when the app comes back.
     */
    @Test
    public void settingsAreKeptInTheAppSettingsFile() throws Exception {
        unlock();
        click(R.id.swSettings);
        awaitPage(SettingsPage.class);
        boolean before = casa().domain.preferPreviousNetwork;
        tap(view(R.id.stateQToggle));
        assertEquals(!before, casa().domain.preferPreviousNetwork);
        CompoundButton hue = view(R.id.meshToggle);
        assertTrue("Hue bridges are on", hue.isChecked());
        tap(hue);
        assertTrue(casa().domain.hueDisabled);
        click(R.id.languageSelectContainer);
        awaitPage(OptionListPage.class);
        clickText("Deutsch");
        await("language set", () -> "de".equals(casa().domain.preferredUiLanguage));
        JSONObject plist = new JSONObject(new String(Files.readAllBytes(new File(dataDir(), "app.plist").toPath())));
        assertEquals("de", plist.getString("preferredUiLanguage"));
        assertEquals(!before, plist.getBoolean("preferPreviousNetwork"));
        assertTrue(plist.getBoolean("hueDisabled"));
        if (page(SettingsPage.class) == null) {
            click(R.id.swSettings);
        }
        awaitPage(SettingsPage.class);
        click(R.id.themeSelectContainer);
        awaitPage(OptionListPage.class);
        clickText("Veldenia");
        await("theme applied", () -> DisplayUtils.model == Vendor.Veldenia && casa().getResources().getConfiguration().mcc == 800);
        assertEquals(0, new JSONObject(new String(Files.readAllBytes(new File(dataDir(), "app.plist").toPath()))).getInt("vendorId"));
        click(R.id.swSettings);
        awaitPage(SettingsPage.class);
        assertEquals("Veldenia", ((TextView) view(R.id.vendorText)).getText().toString());
        assertEquals("labelled as the page it opens", app.getString(R.string.contactUs), ((TextView) view(R.id.logoutBtn)).getText().toString());
        click(R.id.logoutBtn);
        awaitPage(FeedbackPage.class);
    }

    /**
     * Job 10: an app.plist with no device fingerprint (one from before it had one) keeps its
     * network list and its signed-in account when the app opens with it: the fingerprint is added.
     */
    @Test
    public void settingsWithoutAFingerprintKeepTheNetworksAndTheAccount() throws Exception {
        unlock();
        signUp("ada@example.org", "Analytical-Engine-1843");
        click(R.id.demoNetworkRow);
        awaitPage(BottomNavPage.class);
        newNetworkFormFromMore("Attic");
        saveNewNetwork();
        await("Attic kept by the cloud", () -> cloud.network("Attic") != null && network("Attic") != null && network("Attic").id != null);
        reopenWithSetting("deviceFingerprint", null);
        assertNotNull("Attic still listed", network("Attic"));
        assertNotNull("still signed in", casa().domain.user);
        assertEquals("ada@example.org", casa().domain.user.email);
        JSONObject plist = new JSONObject(new String(Files.readAllBytes(new File(dataDir(), "app.plist").toPath())));
        assertEquals("Attic kept in app.plist", 1, plist.getJSONArray("networks").length());
        assertTrue("account kept in app.plist", plist.has("user"));
        assertNotEquals("fingerprint added", "", plist.optString("deviceFingerprint"));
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

    /**
     * Job 10: the admin loads a feedback's diagnostics by its id (Settings, Diagnostics): an id the
     * cloud doesn't know asks again; the feedback's id puts the app in the state it was sent from
     * (its network, no account yet), and the home page is marked as a diagnostic.
     */
    @Test
    public void diagnosticsOfAFeedbackAreLoadedByItsId() throws Exception {
        reopenWithSetting("adminAllowed", true);
        Network2 attic = createNetwork("Attic");
        await("settings closed", () -> page(NetworkSettingsPage.class) == null);
        more();
        click(2131297079);
        awaitPage(FeedbackPage.class);
        type(2131297718, "tester@example.org");
        type(R.id.textAreaText, "The hall light flickers");
        clickTag("send");
        await("feedback received", () -> !cloud.feedback().isEmpty());
        casa().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        casa().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        clickTag("close");
        awaitPage(ConfigPage.class);
        adminLogin("admin@example.org", "Diagnose-Key9");
        click(R.id.diagnosticsBtn);
        type(R.id.diagnosticId, "99");
        clickText(R.string.common_ACCEPT);
        await("asked again", () -> findText("Not found or access denied.") != null);
        assertTrue("nothing loaded", network("Attic") == attic && casa().domain.user != null);
        type(R.id.diagnosticId, String.valueOf(cloud.feedback().get(0).get("id")));
        clickText(R.string.common_ACCEPT);
        await("the feedback's state loaded", () -> casa().domain.user == null && casa().domain.getNetworks().size() == 1
                && network("Attic") != null && network("Attic") != attic);
        casa().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        casa().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        awaitPage(ConfigPage.class);
        await("marked as a diagnostic", () -> findText("Diagnostic") != null);
    }

    /** Job 12: a "#" command sent as feedback changes the app instead. */
    @Test
    public void debugCommandInFeedbackSetsTheUpdateChannel() {
        sendFeedback("#update from beta-7", false);
        await("channel set", () -> "beta-7".equals(casa().domain.updateChannel));
    }
}
