package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.model.NetworkType;
import app.model.ThrottledUpdater;
import app.model.TimeType;
import model.Network2;
import veldenia.ambi.R;
import veldenia.ambi.pages.AccountFormFragment;
import veldenia.ambi.pages.EventEditPage;
import veldenia.ambi.pages.FeedbackPage;
import veldenia.ambi.pages.NetworkListPage;
import veldenia.ambi.pages.NetworkSettingsPage;
import veldenia.ambi.pages.NetworkTypePage;
import veldenia.ambi.pages.ScheduleEditPage;
import veldenia.ambi.pages.ScheduleListPage;
import veldenia.ambi.pages.UnitSettingsPage;
import veldenia.ambi.pages.UserEditPage;

/**
 * The rules and error paths that the pages of jobs 5, 6, 8, 9, 11 and 29 rest on and that no job
 * test takes: forms that refuse bad input, a Done, Save or Send button held back until a rule
 * holds, and the cloud's refusals shown to the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageRulesJobsTest extends AppRun {

    /** The message of the alert shown under this tag; the alert is closed. Fails if none shows. */
    private String alert(String tag) {
        await("alert " + tag, () -> {
            DialogFragment f = (DialogFragment) casa().getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        DialogFragment f = (DialogFragment) casa().getSupportFragmentManager().findFragmentByTag(tag);
        Dialog d = f.getDialog();
        TextView message = d.findViewById(android.R.id.message);
        String text = message != null ? message.getText().toString() : "";
        f.dismiss();
        idle();
        return text;
    }

    private boolean alertShown(String tag) {
        DialogFragment f = (DialogFragment) casa().getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.getDialog() != null && f.getDialog().isShowing();
    }

    private boolean saveEnabled() {
        return soon(() -> findTag("save")).isEnabled();
    }

    /**
     * Job 8, the login form: a reset for a malformed address is refused on the page, one for an
     * address the cloud doesn't know shows the cloud's refusal; a wrong password leaves the app
     * logged out with a message.
     */
    @Test
    public void loginFormRefusesBadAddressesAndShowsTheCloudsRefusals() {
        unlock();
        click(R.id.addUserRow);
        awaitPage(UserEditPage.class);

        type(2131297816, "ada.example.org");
        click(2131297821);
        assertEquals(app.getString(2131822381), alert("UserPageAlert"));

        type(2131297816, "nobody@example.org");
        click(2131297821);
        assertEquals(app.getString(2131822392), alert("UserPageAlert"));

        type(2131297828, "Some-Password-42");
        clickTag("save");
        assertEquals(app.getString(2131822385), alert("UserPageAlert"));
        assertNull("still logged out", casa().domain.user);
    }

    /**
     * Job 8, a new account: save stays off while a field is blank or the password is weak (the
     * field says why); an address another account holds is refused by the cloud.
     */
    @Test
    public void newAccountNeedsEveryFieldAStrongPasswordAndAFreeAddress() {
        unlock();
        signUp("ada@example.org", "Analytical-Engine-1843");
        click(R.id.addUserRow);
        awaitPage(UserEditPage.class);
        click(2131297825);
        await("logged out", () -> casa().domain.user == null);

        click(R.id.addUserRow);
        awaitPage(UserEditPage.class);
        click(2131297814);
        type(2131297816, "ada@example.org");
        type(2131297828, "Analytical-Engine-1843");
        type(2131297819, "Ada");
        assertFalse("save off while a field is blank", saveEnabled());
        assertNotNull("the blank field says so", ((EditText) view(2131297823)).getError());

        type(2131297823, "Lovelace");
        type(2131297812, "Home");
        type(2131297826, "+41 44 000 00 00");
        type(2131297828, "abc1");
        assertFalse("save off with a weak password", saveEnabled());
        assertEquals(app.getString(2131821665), String.valueOf(((EditText) view(2131297828)).getError()));

        type(2131297828, "Analytical-Engine-1843");
        assertTrue(saveEnabled());
        clickTag("save");
        assertEquals(app.getString(2131822375), alert("UserPageAlert"));
        assertNull(casa().domain.user);
        assertEquals("the account kept its name", "Tester", String.valueOf(cloud.user("ada@example.org").get("lastName")));
    }

    /**
     * Job 8, a new account: the cloud's answer rebuilds the page from the thread its request ran on,
     * a detach and then an attach. A Back tapped between the two (that thread held at the attach by
     * FragmentManager's own log of the commit) leaves the page without a crash, and the app keeps
     * the account.
     */
    @Test
    public void backTappedWhileTheNewAccountPageIsRebuilt() throws Exception {
        unlock();
        newAccountForm("grace@example.org", "Compiler-A-0-1952");
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch go = new CountDownLatch(1);
        ShadowLog.setLoggable("FragmentManager", Log.VERBOSE);
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains(": ATTACH UserEditPage") && Thread.currentThread() == ThrottledUpdater.timer) {
                    held.countDown();
                    try {
                        go.await(20, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };
        CountDownLatch answered = new CountDownLatch(1);
        try {
            View back = findTag("back");
            findTag("save").performClick();
            assertTrue("the answer reached its attach", held.await(20, TimeUnit.SECONDS));
            back.performClick();
        } finally {
            go.countDown();
            ThrottledUpdater.handler.post(answered::countDown);
            assertTrue("the answer done", answered.await(20, TimeUnit.SECONDS));
            ShadowLog.stream = null;
        }
        idle();
        assertNull("the page left", page(UserEditPage.class));
        assertTrue("home page", view(R.id.addUserRow).isShown());
        assertNotNull(casa().domain.user.session);
        assertNotNull(cloud.user("grace@example.org"));
    }

    private String error(int field) {
        CharSequence e = ((EditText) view(field)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Job 5, a new network: save stays off until a type is chosen, while the name is empty or
     * holds an emoji, and while a closed network has no or a malformed e-mail. On an existing
     * network save is offered after a change, and a save with an empty name shows why and keeps
     * the network's name.
     */
    @Test
    public void networkFormNeedsATypeANameAndAnAddress() {
        openDemoNetwork();
        more();
        click(2131297109);
        awaitPage(NetworkListPage.class);
        click(R.id.typeButtons);
        click(2131821931);
        awaitPage(NetworkSettingsPage.class);
        type(2131297220, "Atelier");
        assertFalse("no type chosen yet", saveEnabled());
        click(2131297237);
        awaitPage(NetworkTypePage.class);
        clickTag(NetworkType.NetworkTypeClosed);
        awaitPage(NetworkSettingsPage.class);
        assertFalse("a closed network needs an e-mail", saveEnabled());
        type(2131297189, "owner.example.org");
        assertFalse("malformed e-mail", saveEnabled());
        type(2131297189, "owner@example.org");
        type(2131297220, "");
        assertFalse("empty name", saveEnabled());
        type(2131297220, "Atelier \uD83C\uDFE0");
        assertFalse("emoji in the name", saveEnabled());
        type(2131297220, "Atelier");
        assertTrue(saveEnabled());
        saveNewNetwork();
        await("network kept by the cloud", () -> cloud.network("Atelier") != null && network("Atelier") != null && network("Atelier").id != null);

        openNetworkSettings("Atelier", 2131297104);
        type(2131297220, "");
        assertTrue("an edit may be saved to see what is wrong", saveEnabled());
        clickTag("save");
        assertEquals(app.getString(2131821976), error(2131297220));
        run(1000);
        assertNotNull("nothing renamed", network("Atelier"));
        assertEquals("Atelier", cloud.network("Atelier").get("name"));
    }

    /** The network's settings page from its More tab: row 2131297104 its name and type, 2131297105 its keys. */
    private NetworkSettingsPage openNetworkSettings(String name, int row) {
        openNetwork(name);
        more();
        click(2131297089);
        awaitPage(UnitSettingsPage.class);
        click(row);
        return awaitPage(NetworkSettingsPage.class);
    }

    /**
     * Job 5, a network key: the key form refuses an empty name, a missing password, a password
     * with an emoji and a weak one, each with its reason, and adds no key.
     */
    @Test
    public void keyFormRefusesAMissingNameAndABadPassword() {
        createNetwork("Studio");
        NetworkSettingsPage settings = openNetworkSettings("Studio", 2131297105);
        int keys = settings.keyList.snapshotEntries().size();
        click(2131297181);
        awaitPage(AccountFormFragment.class);

        clickTag("done");
        assertEquals(app.getString(2131821976), error(2131296878));
        type(2131296878, "Guest");
        clickTag("done");
        assertNull(error(2131296878));
        assertEquals(app.getString(2131821978), error(2131296880));
        type(2131296880, "Lamp-\uD83D\uDCA1-Keeper-2024!");
        clickTag("done");
        assertEquals(app.getString(2131821010), error(2131296880));
        type(2131296880, "abc1");
        clickTag("done");
        assertEquals(app.getString(2131821665), error(2131296880));
        assertNotNull("still on the key form", page(AccountFormFragment.class));
        assertEquals("no key added", keys, settings.keyList.snapshotEntries().size());
    }

    /**
     * Job 9, a new site: save stays off while the name is empty; an emoji in the name or the
     * address is refused with an alert; a name of blanks sends nothing.
     */
    @Test
    public void siteFormRefusesEmptyNamesAndEmoji() {
        unlock();
        signUp("site@example.org", "Many-Rooms-Here-77");
        openNewSiteForm();

        type(R.id.site_description, "Quay 4");
        assertFalse("no name yet", saveEnabled());
        type(R.id.site_name, "Head office \uD83C\uDFE2");
        assertTrue(alertShown("EmojiAlert"));
        assertFalse("emoji in the name", saveEnabled());
        ((DialogFragment) casa().getSupportFragmentManager().findFragmentByTag("EmojiAlert")).dismiss();
        idle();
        type(R.id.site_name, "Head office");
        assertTrue(saveEnabled());
        type(R.id.site_description, "Quay \u2693");
        assertTrue(alertShown("EmojiAlert"));
        assertFalse("emoji in the address", saveEnabled());
        ((DialogFragment) casa().getSupportFragmentManager().findFragmentByTag("EmojiAlert")).dismiss();
        idle();
        type(R.id.site_description, "Quay 4");
        type(R.id.site_name, "   ");
        assertTrue(saveEnabled());
        clickTag("save");
        run(1000);
        assertTrue("nothing sent", casa().domain.getSites().isEmpty());
        assertNull(cloud.site("   "));
    }

    private boolean doneEnabled() {
        return soon(() -> findTag("done")).isEnabled();
    }

    /** Minutes after midnight of the time in the sun time text (12- or 24-hour clock). */
    private int minutesShown() {
        String text = ((TextView) view(R.id.sunrise_sunset_time_text)).getText().toString();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{1,2}):(\\d{2})[\\s\u202f]*([AP]M)?").matcher(text);
        assertTrue("a time in " + text, m.find());
        int hour = Integer.parseInt(m.group(1)) % (m.group(3) != null ? 12 : 24);
        if ("PM".equals(m.group(3))) {
            hour += 12;
        }
        return hour * 60 + Integer.parseInt(m.group(2));
    }

    private void assertTimeShown(String almanac) {
        int expected = Integer.parseInt(almanac.substring(0, 2)) * 60 + Integer.parseInt(almanac.substring(3));
        int shown = minutesShown();
        assertTrue("about " + almanac + ", shown " + shown / 60 + ":" + shown % 60, Math.abs(shown - expected) <= 3);
    }

    private void onDate(int year, int month, int day) {
        ((android.widget.DatePicker) view(R.id.schedule_date_picker)).updateDate(year, month - 1, day);
        idle();
    }

    /**
     * Job 29, a schedule's time: sunrise or sunset is refused (Done off, the text asks for the
     * address and opens the network's settings) while the network has no coordinates; with them,
     * the page shows the almanac's time for the chosen date in the network's time zone, none in a
     * polar night, and an offset before sunrise is kept negative. An end time "after" of 0 h 0 min
     * keeps Done off.
     */
    @Test
    public void sunTimesNeedTheNetworksCoordinatesAndFollowTheDate() {
        openDemoNetwork();
        Network2 demo = casa().domain.selectedNetwork;
        demo.latitude = 0;
        demo.longitude = 0;
        more();
        click(2131297112);
        awaitPage(ScheduleListPage.class);
        clickTag("edit");
        clickTag("add");
        EventEditPage event = awaitPage(EventEditPage.class);
        click(2131296687);
        awaitPage(ScheduleEditPage.class);
        assertTrue(doneEnabled());
        click(R.id.schedule_time_mode_sunrise_button);
        assertFalse("no coordinates, no sunrise", doneEnabled());
        assertEquals(app.getString(R.string.time_schedule_sun_time_click_to_set_address), ((TextView) view(R.id.sunrise_sunset_time_text)).getText().toString());
        click(R.id.sunrise_sunset_time_text);
        awaitPage(NetworkSettingsPage.class);
        casa().getSupportFragmentManager().popBackStack();
        idle();
        awaitPage(ScheduleEditPage.class);

        // Zurich; the coordinates a user sets on the map page (which needs Play services). The
        // almanac's times, from NOAA's solar equations apart from the app: 21 June sunrise 05:29
        // and sunset 21:26 (CEST), 21 December sunrise 08:10 (CET).
        demo.latitude = 47.3769;
        demo.longitude = 8.5417;
        demo.timeZone = java.util.TimeZone.getTimeZone("Europe/Zurich");
        click(R.id.schedule_date_mode_date_button);
        click(R.id.schedule_time_mode_sunrise_button);
        onDate(2027, 6, 21);
        assertTrue(doneEnabled());
        assertTimeShown("05:29");
        click(R.id.schedule_time_mode_sunset_button);
        assertTimeShown("21:26");
        click(R.id.schedule_time_mode_sunrise_button);
        onDate(2027, 12, 21);
        assertTimeShown("08:10");
        // Tromso: no sunrise in December.
        demo.latitude = 69.65;
        demo.longitude = 18.96;
        demo.timeZone = java.util.TimeZone.getTimeZone("Europe/Oslo");
        onDate(2027, 12, 20);
        assertEquals(app.getString(R.string.time_sunrise_on_specified_date_at_this_time), ((TextView) view(R.id.sunrise_sunset_time_text)).getText().toString());

        ScheduleEditPage time = page(ScheduleEditPage.class);
        time.hourPicker.setValue(1);
        time.minutePicker.setValue(30);
        click(R.id.schedule_offset_mode_before_button);
        clickTag("done");
        awaitPage(EventEditPage.class);
        assertEquals(TimeType.TimeTypeSunrise, event.event.primaryLevel.timeType);
        assertEquals(-90, event.event.primaryLevel.offset);

        click(2131296684);
        time = awaitPage(ScheduleEditPage.class);
        click(R.id.schedule_date_mode_after_button);
        assertTrue(doneEnabled());
        // What the offset pickers tell their listener when the user turns them.
        time.minutePicker.setValue(0);
        time.onValueChange(time.minutePicker, 1, 0);
        assertFalse("an end 0 h 0 min after the start", doneEnabled());
        time.hourPicker.setValue(2);
        time.onValueChange(time.hourPicker, 0, 2);
        assertTrue(doneEnabled());
    }

    private boolean sendEnabled() {
        return soon(() -> findTag("send")).isEnabled();
    }

    /**
     * Job 11: send stays off without a well-formed address or a message; when the cloud can't be
     * reached the user is told and the form keeps what was typed.
     */
    @Test
    public void feedbackNeedsAnAddressAndAMessageAndKeepsTheFormWhenTheCloudFails() throws Exception {
        openDemoNetwork();
        more();
        click(2131297079);
        awaitPage(FeedbackPage.class);
        assertFalse(sendEnabled());
        type(2131297718, "tester.example.org");
        type(R.id.textAreaText, "The hall light flickers");
        assertFalse("malformed address", sendEnabled());
        type(2131297718, "tester@example.org");
        assertTrue(sendEnabled());
        type(R.id.textAreaText, "");
        assertFalse("no message", sendEnabled());
        type(R.id.textAreaText, "The hall light flickers");
        assertTrue(sendEnabled());

        cloud.stop();
        clickTag("send");
        await("the user told", () -> app.getString(2131822045).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("tester@example.org", ((TextView) view(2131297718)).getText().toString());
        assertEquals("The hall light flickers", ((TextView) view(R.id.textAreaText)).getText().toString());
        assertTrue(sendEnabled());
        assertTrue(cloud.feedback().isEmpty());
    }

    /**
     * Job 6: a network is deleted only when the code shown is typed back; a wrong code asks again
     * with a new dialog, and a deletion the cloud can't take keeps the network listed.
     */
    @Test
    public void networkStaysUnlessItsCodeIsTypedBackAndTheCloudDeletesIt() throws Exception {
        createNetwork("Garage");
        more();
        click(2131297109);
        awaitPage(NetworkListPage.class);
        longTap("Garage");
        click(2131820652);
        int code = numberShown();
        type(2131297361, String.valueOf((code + 1) % 1000));
        clickText(2131820719);
        assertTrue("asked again", alertShown("deleteNetwork"));
        assertNotNull(network("Garage"));
        assertNotNull(cloud.network("Garage"));

        cloud.stop();
        type(2131297361, String.valueOf(numberShown()));
        clickText(2131820719);
        run(2000);
        assertNotNull("still listed: " + texts(), findText("Garage"));
        assertNotNull(network("Garage"));
    }
}
