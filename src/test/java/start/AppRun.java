package start;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.bluetooth.gatt.ConnectionState;
import app.log.DocumentPathResolver;
import app.model.NetworkType;
import app.model.VendorInfoPair;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import standin.cloud.CloudStandIn;
import standin.hue.HueBridgeStandIn;
import standin.rigado.RigadoStandIn;
import standin.unit.StandInUnit;
import veldenia.ambi.CasaApplication;
import veldenia.ambi.R;
import veldenia.ambi.pages.UI;
import veldenia.ambi.ui.Casa;

/**
 * The start every test shares, as the host does it: Robolectric has created CasaApplication from
 * the manifest; the stand-ins run on localhost (cloud, Hue bridge, Rigado; BLE units on
 * Robolectric's Bluetooth shadows); the app's own settings file (app.plist in the data directory
 * that DocumentPathResolver gives for the app's vendor) points it at them; then Casa is launched
 * with the MAIN/LAUNCHER intent and the main looper runs. Nothing presets the licence: a test that
 * needs the active app turns the home page's toggle on with unlock(), as a user does.
 * The helpers below find views in every window (pages and dialogs) by id or text, as a user sees them.
 */
public abstract class AppRun {
    protected CloudStandIn cloud;
    protected HueBridgeStandIn hue;
    protected RigadoStandIn rigado;
    protected final List<StandInUnit> units = new ArrayList<>();
    protected ActivityController<Casa> controller;
    protected Application app;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The platform's own handler of uncaught exceptions, which the app's CrashHandler hands on
        // to (without one it ends the process): here it reports the exception.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            System.err.println("uncaught in " + t);
            e.printStackTrace();
        });
        cloud = new CloudStandIn();
        cloud.start(0);
        hue = new HueBridgeStandIn(null);
        hue.start(0);
        rigado = new RigadoStandIn();
        rigado.start(0);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        StandInUnit.enableAdapter();
        JSONObject settings = new JSONObject();
        settings.put("serverIndex", 2);
        settings.put("serverUrl", cloud.baseAddress());
        settings.put("hueDiscoveryUrl", hue.discoveryAddress());
        settings.put("rigadoUrl", rigado.baseAddress());
        Files.write(new File(dataDir(), "app.plist").toPath(), settings.toString().getBytes(StandardCharsets.UTF_8));
        // Frames are drawn as the test moves the clock (idle, run, await; see frames()). Left to
        // itself, Robolectric's Choreographer moves the clock a frame on for every frame an
        // animation asks for, so an animation that never ends ran the clock on without end in one
        // idle(). An activity (re)created (launch, licence, theme) is drawn unpaused until the
        // test's next step: Robolectric's controller needs its window drawn once.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle state) {
                ShadowChoreographer.setPaused(false);
                ShadowSystemClock.advanceBy(ShadowChoreographer.getFrameDelay());
            }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, Casa.class.getName());
        assertTrue("the manifest names Casa the launcher", !app.getPackageManager().queryIntentActivities(launch, 0).isEmpty());
        controller = Robolectric.buildActivity(Casa.class, launch).setup();
        idle();
    }

    @After
    public void stopApp() throws Exception {
        try {
            for (StandInUnit u : units) {
                u.shutdown();
            }
            if (controller != null && !casa().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        } finally {
            cloud.stop();
            hue.stop();
            rigado.stop();
        }
    }

    /** Closes the app and launches it again from the launcher. */
    protected void reopen() {
        controller.pause().stop().destroy();
        launch();
    }

    private void launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, Casa.class.getName());
        controller = Robolectric.buildActivity(Casa.class, launch).setup();
        idle();
    }

    /**
     * Closes the app, sets one entry of its settings file (app.plist) as the installer sets the
     * switches that no page offers (beaconEnabled, adminAllowed), and launches it again.
     */
    protected void reopenWithSetting(String key, Object value) throws Exception {
        controller.pause().stop().destroy();
        File file = new File(dataDir(), "app.plist");
        JSONObject settings = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        Files.write(file.toPath(), settings.put(key, value).toString().getBytes(StandardCharsets.UTF_8));
        launch();
    }

    /** The app's data directory, as Domain finds it: DocumentPathResolver for the app's vendor. */
    protected File dataDir() {
        CasaApplication application = (CasaApplication) app;
        return new DocumentPathResolver((VendorInfoPair) application.component.vendorInfoPairProvider.get()).getDocumentDirectory(app);
    }

    protected Casa casa() {
        return controller.get();
    }

    protected UI ui() {
        return casa().ui;
    }

    /** Turns the home page's licence toggle on and taps the licence line; the app restarts active. */
    protected void unlock() {
        click(R.id.licenseToggle);
        click(R.id.inactiveTextX);
        idle();
        assertTrue("licensed after the toggle", ui().isLicensed());
        assertTrue("home page active", view(R.id.configActivePanel).isShown());
    }

    /** Licensed home page, then the demo network's row: the network opens on its bottom tabs. */
    protected void openDemoNetwork() {
        unlock();
        click(R.id.demoNetworkRow);
        await("the demo network opened", () -> casa().domain.selectedNetwork != null && page(veldenia.ambi.pages.BottomNavPage.class) != null);
    }

    /** The More tab of the open network. */
    protected veldenia.ambi.pages.MorePage more() {
        tab(6021);
        return awaitPage(veldenia.ambi.pages.MorePage.class);
    }

    /**
     * A cloud account made on the home page's account row (UserEditPage: create, e-mail, password,
     * the other fields, save); returns when the app holds its session and the page, rebuilt for the
     * account, shows its Log out row, which a user waits for before going Back.
     */
    protected void signUp(String email, String password) {
        newAccountForm(email, password);
        clickTag("save");
        await("signed up", () -> casa().domain.user != null && casa().domain.user.session != null
                && findText(app.getString(R.string.l3_user_logout)) != null);
        casa().getSupportFragmentManager().popBackStack();
        idle();
    }

    /** The home page's account row, create, and every field of the new account filled; not saved. */
    protected void newAccountForm(String email, String password) {
        click(R.id.addUserRow);
        awaitPage(veldenia.ambi.pages.UserEditPage.class);
        click(2131297814);
        type(2131297816, email);
        type(2131297828, password);
        // A new account needs every field of its form (first and last name, company, mobile).
        type(2131297819, email.substring(0, email.indexOf('@')));
        type(2131297823, "Tester");
        type(2131297812, "Home");
        type(2131297826, "+41 44 000 00 00");
    }

    /** Signed up, then logged in as admin on the settings page, which stays open. */
    protected void adminLogin(String email, String password) {
        signUp(email, password);
        click(R.id.swSettings);
        awaitPage(veldenia.ambi.pages.SettingsPage.class);
        click(R.id.adminLoginRow);
        type(R.id.adminLoginUser, email);
        type(R.id.adminLoginPass, password);
        clickText(R.string.common_ACCEPT);
        await("admin session", () -> casa().domain.adminSession != null);
    }

    /**
     * The form of a new site, as a user opens it: sites turned on in the settings (account needed
     * first), the home page's site row, add.
     */
    protected void openNewSiteForm() {
        click(R.id.swSettings);
        awaitPage(veldenia.ambi.pages.SettingsPage.class);
        tap(view(R.id.phoneNotifyToggle));
        casa().getSupportFragmentManager().popBackStack();
        idle();
        click(R.id.addSiteRow);
        awaitPage(veldenia.ambi.pages.SiteListPage.class);
        clickTag("add");
        awaitPage(veldenia.ambi.pages.SiteEditFragment.class);
    }

    /**
     * A new closed (cloud) network made as a user makes one: demo network, More, network list,
     * new network, name, type, e-mail (its row shows once a type is chosen), save (a new network holds its admin key already, whose
     * password the first save asks for). Returns it once the cloud stand-in keeps it.
     */
    protected model.Network2 createNetwork(String name) {
        return createNetwork(name, () -> { });
    }

    /** As createNetwork(name), with the form's other fields set by onForm before it is saved. */
    protected model.Network2 createNetwork(String name, Runnable onForm) {
        newNetworkForm(name);
        onForm.run();
        saveNewNetwork();
        await("network " + name + " kept by the cloud", () -> cloud.network(name) != null && network(name) != null && network(name).id != null);
        return network(name);
    }

    /** The phone's position, as its GPS reports it. */
    protected void phoneAt(double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** On the network's settings: its location row opens the map, which takes the phone's position; saved. */
    protected void placeNetworkAtThePhone() {
        tap((View) view(2131297212).getParent());
        veldenia.ambi.pages.LocationPickerPage map = awaitPage(veldenia.ambi.pages.LocationPickerPage.class);
        await("the phone's position picked", () -> map.currentLocation != null);
        clickTag("done");
        awaitPage(veldenia.ambi.pages.NetworkSettingsPage.class);
        clickTag("save");
    }

    /** The form of a new closed network, filled (name, type, e-mail) and not saved yet. */
    protected void newNetworkForm(String name) {
        openDemoNetwork();
        newNetworkFormFromMore(name);
    }

    /** As newNetworkForm, from the open network's More tab. */
    protected void newNetworkFormFromMore(String name) {
        more();
        click(2131297109);
        awaitPage(veldenia.ambi.pages.NetworkListPage.class);
        click(R.id.typeButtons);
        click(2131821931);
        awaitPage(veldenia.ambi.pages.NetworkSettingsPage.class);
        type(2131297220, name);
        click(2131297237);
        awaitPage(veldenia.ambi.pages.NetworkTypePage.class);
        clickTag(NetworkType.NetworkTypeClosed);
        awaitPage(veldenia.ambi.pages.NetworkSettingsPage.class);
        type(2131297189, "owner@example.org");
    }

    /** Saves a new network's form: the key review asks the admin key's password first, then save again. */
    protected void saveNewNetwork() {
        clickTag("save");
        awaitPage(veldenia.ambi.pages.AccountFormFragment.class);
        type(2131296880, "Owner-Key-2024!");
        clickTag("done");
        awaitPage(veldenia.ambi.pages.NetworkSettingsPage.class);
        clickTag("save");
    }

    /** The app's network of this name, or null. */
    protected model.Network2 network(String name) {
        for (model.Network2 n : casa().domain.getNetworks()) {
            if (name.equals(n.name)) {
                return n;
            }
        }
        return null;
    }

    /** Opens a network from the network list (More of the demo network, then its row). */
    protected void openNetwork(String name) {
        if (page(veldenia.ambi.pages.NetworkListPage.class) == null) {
            more();
            click(2131297109);
            awaitPage(veldenia.ambi.pages.NetworkListPage.class);
        }
        clickText(name);
        await("network " + name + " open", () -> casa().domain.selectedNetwork == network(name) && page(veldenia.ambi.pages.BottomNavPage.class) != null);
    }

    /** Flips the switch or toggle in the row that shows this label. */
    protected void toggle(String label) {
        TextView t = soon(() -> findText(label));
        if (t == null) {
            fail("no \"" + label + "\" on screen: " + texts());
        }
        for (View v = t; v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
            android.widget.CompoundButton button = compound((ViewGroup) v.getParent());
            if (button != null) {
                tap(button);
                return;
            }
        }
        fail("no switch beside " + label);
    }

    private static android.widget.CompoundButton compound(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c instanceof android.widget.CompoundButton && c.isShown()) {
                return (android.widget.CompoundButton) c;
            }
            if (c instanceof ViewGroup) {
                android.widget.CompoundButton inner = compound((ViewGroup) c);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** The last number in the newest dialog's texts (confirmation codes). */
    protected int numberShown() {
        List<String> all = texts();
        for (int i = all.size() - 1; i >= 0; i--) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)").matcher(all.get(i));
            int last = -1;
            while (m.find()) {
                last = Integer.parseInt(m.group(1));
            }
            if (last >= 0) {
                return last;
            }
        }
        throw new AssertionError("no number on screen: " + all);
    }

    /** Types into the shown field whose hint, or whose row's label, is this text. */
    protected void typeInto(String label, String text) {
        EditText field = field(label);
        field.requestFocus();
        field.setText(text);
        idle();
    }

    protected EditText field(String label) {
        EditText found = soon(() -> findField(label));
        if (found == null) {
            throw new AssertionError("no field " + label + " on screen: " + texts());
        }
        return found;
    }

    /** A field whose hint is the label, else the only field in the smallest group that shows the label. */
    private EditText findField(String label) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<EditText> edits = new ArrayList<>();
            collectEdits(roots.get(i), edits);
            for (EditText e : edits) {
                View v = e;
                for (int up = 0; up <= 2 && v != null; up++) {
                    CharSequence hint = v instanceof com.google.android.material.textfield.TextInputLayout
                            ? ((com.google.android.material.textfield.TextInputLayout) v).getHint()
                            : v == e ? e.getHint() : null;
                    if (hint != null && label.equals(hint.toString())) {
                        return e;
                    }
                    v = v.getParent() instanceof View ? (View) v.getParent() : null;
                }
            }
            for (int up = 1; up <= 3; up++) {
                for (EditText e : edits) {
                    View group = e;
                    for (int k = 0; k < up && group.getParent() instanceof View; k++) {
                        group = (View) group.getParent();
                    }
                    List<TextView> shown = new ArrayList<>();
                    collect(group, shown);
                    List<EditText> fields = new ArrayList<>();
                    collectEdits(group, fields);
                    if (fields.size() == 1 && shown.stream().anyMatch(t -> !(t instanceof EditText) && t.getText().toString().equals(label))) {
                        return e;
                    }
                }
            }
        }
        return null;
    }

    private static void collectEdits(View v, List<EditText> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof EditText) {
            out.add((EditText) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectEdits(g.getChildAt(i), out);
            }
        }
    }

    /** Taps a tab of the bottom navigation (6010 devices, 6011 gallery, 6020 scenes, 6021 more). */
    protected void tab(int id) {
        click(id);
    }

    // ---- the looper and the clock ----

    /** Runs what is due on the main looper and lets one short moment pass (frames, layout, animations). */
    protected void idle() {
        ShadowChoreographer.setPaused(true);
        shadowOf(Looper.getMainLooper()).idle();
        frames();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Draws the frames the app asks for, the clock moving a frame at a time, for a second at most:
     * the pulse of a nearby row whose unit's link is busy never ends.
     */
    private void frames() {
        ShadowChoreographer.setPaused(true);
        for (int frame = 0; frame < 66 && ShadowChoreographer.getNextVsyncTime() != 0; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
    }

    /** The value once it is there (non-null), looking again for up to 3 s while the looper runs; null if never. */
    protected <T> T soon(java.util.function.Supplier<T> lookup) {
        long end = System.currentTimeMillis() + 3_000;
        T value = lookup.get();
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(10);
            value = lookup.get();
        }
        return value;
    }

    /** Lets the main looper and its clock run for ms, while the stand-ins answer in real time. */
    protected void run(long ms) {
        ShadowChoreographer.setPaused(true);
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(10);
        }
        frames();
    }

    /** Runs the looper until condition holds; fails after 20 s of real time. */
    protected void await(String what, BooleanSupplier condition) {
        ShadowChoreographer.setPaused(true);
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                frames();
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; screen: " + texts());
            }
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- what the user sees and touches ----

    /** The root views of every window, the activity's first and the newest dialog last. */
    protected List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> roots = new ArrayList<>();
            for (View v : (List<View>) views.get(instance)) {
                if (v.isShown()) {
                    roots.add(v);
                }
            }
            if (roots.isEmpty()) {
                roots.add(casa().getWindow().getDecorView());
            }
            return roots;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A shown view with this id, searched from the newest window down; fails if none. */
    protected <T extends View> T view(int id) {
        T v = soon(() -> find(id));
        if (v == null) {
            fail("no view " + app.getResources().getResourceName(id) + " on screen: " + texts());
        }
        return v;
    }

    protected <T extends View> T find(int id) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = findShown(roots.get(i), id);
            if (v != null) {
                return (T) v;
            }
        }
        return null;
    }

    private static View findShown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findShown(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A shown TextView whose text is this (case ignored), newest window first; null if none. */
    protected TextView findText(String text) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<TextView> all = new ArrayList<>();
            collect(roots.get(i), all);
            for (TextView t : all) {
                if (t.getText().toString().trim().equalsIgnoreCase(text)) {
                    return t;
                }
            }
        }
        return null;
    }

    private static void collect(View v, List<TextView> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The texts on screen, every window, in drawing order. */
    protected List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : windows()) {
            List<TextView> all = new ArrayList<>();
            collect(root, all);
            for (TextView t : all) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** A shown view whose tag is this (toolbar buttons carry "save", "done", "refresh", ...). */
    protected View findTag(Object tag) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = shownWithTag(roots.get(i), tag);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View shownWithTag(View v, Object tag) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (tag.equals(v.getTag())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shownWithTag(((ViewGroup) v).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected void clickTag(Object tag) {
        View v = soon(() -> findTag(tag));
        if (v == null) {
            fail("no button tagged " + tag + " on screen: " + texts());
        }
        tap(v);
    }

    protected void click(int id) {
        tap(view(id));
    }

    /** Taps the shown text of this string resource, or a row holding it. */
    protected void clickText(int stringId) {
        clickText(app.getString(stringId));
    }

    /** Taps the shown text, or the nearest clickable view holding it (a list row). */
    protected void clickText(String text) {
        TextView t = soon(() -> findText(text));
        if (t == null) {
            fail("no \"" + text + "\" on screen: " + texts());
        }
        View target = t;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        tap(target.isClickable() ? target : t);
    }

    protected void tap(View v) {
        assertTrue("tapped view is enabled: " + v, v.isEnabled());
        v.performClick();
        idle();
    }

    /** A long click on the shown text's nearest long-clickable view (a list row). */
    protected void longTap(String text) {
        View v = soon(() -> findText(text));
        if (v == null) {
            fail("no \"" + text + "\" on screen: " + texts());
        }
        while (!v.isLongClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        idle();
    }

    /** Types into the field with this id, as the keyboard would. */
    protected void type(int id, String text) {
        EditText field = view(id);
        field.requestFocus();
        field.setText(text);
        idle();
    }

    /** The newest attached fragment of this class (pages sit in nested managers too). */
    protected <T extends Fragment> T page(Class<T> type) {
        return search(casa().getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T search(FragmentManager fm, Class<T> type) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
            if (f.isAdded()) {
                T inner = search(f.getChildFragmentManager(), type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** Waits until the page of this class is added, and returns it. */
    protected <T extends Fragment> T awaitPage(Class<T> type) {
        await(type.getSimpleName() + " shown", () -> page(type) != null && page(type).getView() != null);
        return page(type);
    }

    /** A stand-in unit in Robolectric's Bluetooth, advertising from now on; shut down after the test. */
    protected StandInUnit unit(String address, String name) {
        StandInUnit u = new StandInUnit(address, name, 0x0101, 0x0500, units.size() + 1);
        cloud.publishKey(u.signingKeyId, u.publicKeyHex(), true);
        u.start();
        units.add(u);
        return u;
    }

    /**
     * A stand-in unit paired as a user pairs one: licensed home page, the unit advertises, the
     * home page's add-device row offers it, and "all" assigns it to a network (made for it when
     * none fits). Returns once the unit holds its network id and unit id and the app, done pairing,
     * has opened the network.
     */
    protected StandInUnit pairedUnit() {
        return pairedUnit(u -> { });
    }

    /** As pairedUnit(), with the unit set up (kind, DALI line, licence) before it is first seen. */
    protected StandInUnit pairedUnit(java.util.function.Consumer<StandInUnit> setup) {
        StandInUnit u = unit("C0:FF:EE:00:00:01", "Lamp 1");
        setup.accept(u);
        unlock();
        addFromHomePage(null, u);
        await("unit paired", () -> u.networkId != 0 && u.unitId != 0 && networkOf(u) != null && pairingEnded(networkOf(u)));
        return u;
    }

    /**
     * The home page's add-device row, tapped once the app has read each unit's config and closed
     * the link it read it over (the assign page lists only units read, and closes at once without
     * any; a unit the cloud doesn't know is read over its link first), then "all" once the page
     * offers the units with every listed unit's link closed (and names the network, when one is
     * given). The app opens the assign page itself for units it newly offers, so the page on
     * screen is the one taken, not the one tapped open.
     */
    protected void addFromHomePage(String network, StandInUnit... units) {
        offeredOnHomePage(network, units);
        click(2131296738);
    }

    /** As addFromHomePage, up to the assign page offering the units, which it leaves untapped. */
    protected void offeredOnHomePage(String network, StandInUnit... units) {
        java.util.function.Supplier<veldenia.ambi.pages.DeviceAssignFragment> assign = () -> page(veldenia.ambi.pages.DeviceAssignFragment.class);
        await("units read", () -> assign.get() != null || java.util.Arrays.stream(units).allMatch(u -> scanned(u) != null
                && scanned(u).getFixture() != null && scanned(u).getFixture().isLoaded() && scanned(u).state == ConnectionState.ConnectionClosed));
        if (assign.get() == null) {
            click(R.id.addDeviceRow);
        }
        await("units offered" + (network != null ? " for " + network : ""), () -> assign.get() != null
                && java.util.Arrays.stream(units).allMatch(u -> assign.get().selectedUnits.contains(scanned(u))) && assign.get().allButton.isEnabled()
                && (network == null || assign.get().allButton.getText().toString().contains(network)) && ((java.util.List<?>) assign.get().selectedUnits)
                .stream().allMatch(d -> ((app.bluetooth.gatt.BtDeviceConnection) d).state == ConnectionState.ConnectionClosed));
    }

    /** Waits until the units are paired into the cloud network: the assign page gone and the network open. */
    protected model.Network2 pairedInto(String name, StandInUnit... units) {
        await("units paired into " + name, () -> network(name) != null && java.util.Arrays.stream(units).allMatch(u -> unitIn(network(name), u) != null)
                && pairingEnded(network(name)));
        return network(name);
    }

    /**
     * Units paired as a user pairs them into a cloud network: the network made on the network
     * list, the app opened again, the home page's add-device row assigning them all to it. Returns
     * once the app, done pairing, has opened the network.
     */
    protected model.Network2 pairedIntoCloudNetwork(String name, StandInUnit... units) {
        createNetwork(name);
        await("settings closed", () -> page(veldenia.ambi.pages.NetworkSettingsPage.class) == null);
        reopen();
        addFromHomePage(name, units);
        return pairedInto(name, units);
    }

    /** The pairing page is gone and the app has opened the network it paired into, as it does when done. */
    private boolean pairingEnded(model.Network2 n) {
        return page(veldenia.ambi.pages.DeviceAssignFragment.class) == null && casa().domain.selectedNetwork == n
                && page(veldenia.ambi.pages.BottomNavPage.class) != null;
    }

    /** The device the app's Bluetooth connector keeps for this stand-in unit, or null. */
    protected app.bluetooth.gatt.BtDeviceConnection scanned(StandInUnit u) {
        if (casa().bluetoothConnector == null) {
            return null;
        }
        for (app.bluetooth.gatt.BtDeviceConnection d : casa().bluetoothConnector.copyDevices()) {
            if (d.device != null && u.address.equalsIgnoreCase(d.device.getAddress())) {
                return d;
            }
        }
        return null;
    }

    /** The app's network holding this unit, or null. */
    protected model.Network2 networkOf(StandInUnit u) {
        for (model.Network2 n : casa().domain.getNetworks()) {
            if (unitIn(n, u) != null) {
                return n;
            }
        }
        return null;
    }

    /** The app's Unit for the stand-in unit in this network, or null. */
    protected app.model.Unit unitIn(model.Network2 n, StandInUnit u) {
        for (app.model.Unit unit : n.getUnits()) {
            if (unit.address != null && unit.address.toHexString().replace(":", "").equalsIgnoreCase(u.address.replace(":", ""))) {
                return unit;
            }
        }
        return null;
    }

    /** Opens the unit's network on its devices tab, as the home page opens a network. */
    protected app.model.Unit openNetworkOf(StandInUnit u) {
        model.Network2 n = networkOf(u);
        // Opened again only when not open yet (a pairing ends on its network): a second opening
        // replaces the page while the test reads it.
        if (casa().domain.selectedNetwork != n || page(veldenia.ambi.pages.BottomNavPage.class) == null) {
            ui().openNetwork(n, true);
        }
        await("network open", () -> casa().domain.selectedNetwork == n && page(veldenia.ambi.pages.BottomNavPage.class) != null);
        tab(6010);
        awaitPage(veldenia.ambi.pages.CellListFragment.class);
        await("unit online", () -> unitIn(n, u).online);
        return unitIn(n, u);
    }

    /** The unit's page (LampPage), opened from the unit's row of the devices tab. */
    protected veldenia.ambi.pages.LampPage openUnitPage(StandInUnit u) {
        app.model.Unit unit = openNetworkOf(u);
        veldenia.ambi.pages.CellListFragment cells = page(veldenia.ambi.pages.CellListFragment.class);
        TextView row = findText(unit.name());
        cells.openUnitPage(row, unit);
        idle();
        return awaitPage(veldenia.ambi.pages.LampPage.class);
    }

    /** A finger tap on the view, sent through its window as the screen sends it; gesture timeouts run. */
    protected void touch(View v) {
        finger(v, 100);
        run(500);
    }

    /** A finger held on the view past the long-press timeout. */
    protected void press(View v) {
        finger(v, 1000);
        run(300);
    }

    /** True if the view itself was pressed while the finger was down: no view over it took the finger. */
    private boolean finger(View v, long holdMs) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        boolean pressed = v.isPressed();
        long up = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, up, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
        return pressed;
    }

    /** The page's floating help button shows once, with its word, and a finger on it takes it. */
    protected void oneHelpButtonTakesTheFinger() {
        run(500);
        List<String> texts = texts();
        assertTrue("one help button: " + texts, Collections.frequency(texts, app.getString(R.string.help)) == 1);
        // held past the tap timeout, after which a view in a scrolling container shows pressed
        assertTrue("the help button takes the finger", finger(view(2131296830), 200));
        run(500);
    }

    /** Taps the first clickable view inside the view with this id (a header's button). */
    protected void clickInside(int id) {
        View found = clickable(view(id));
        if (found == null) {
            fail("nothing to tap in " + app.getResources().getResourceName(id));
        }
        tap(found);
    }

    private static View clickable(View v) {
        if (v.hasOnClickListeners() && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickable(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Drags a slider with the finger from its start to this fraction of its width. */
    protected void slide(android.widget.SeekBar bar, float fraction) {
        long t = android.os.SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        float from = bar.getPaddingLeft(), to = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, to, y, 0));
        idle();
    }

    /** The shown sliders of a view (a page), in screen order. */
    protected static List<android.widget.SeekBar> sliders(View page) {
        List<android.widget.SeekBar> out = new ArrayList<>();
        sliders(page, out);
        return out;
    }

    private static void sliders(View v, List<android.widget.SeekBar> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof android.widget.SeekBar) {
            out.add((android.widget.SeekBar) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sliders(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * The contrast (1 to 21) of this text against the fill under it, read from its own window
     * drawn as the user sees it: the fill is the colour most pixels of the view show, the text is
     * its colour laid over that fill. A fill that lets another window show through fails.
     */
    protected double contrastOnItsWindow(TextView t) {
        View window = t.getRootView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        int[] at = new int[2];
        t.getLocationInWindow(at);
        java.util.Map<Integer, Integer> counts = new java.util.HashMap<>();
        for (int y = Math.max(0, at[1]); y < Math.min(drawn.getHeight(), at[1] + t.getHeight()); y++) {
            for (int x = Math.max(0, at[0]); x < Math.min(drawn.getWidth(), at[0] + t.getWidth()); x++) {
                counts.merge(drawn.getPixel(x, y), 1, Integer::sum);
            }
        }
        int fill = java.util.Collections.max(counts.entrySet(), java.util.Map.Entry.comparingByValue()).getKey();
        int text = androidx.core.graphics.ColorUtils.compositeColors(t.getCurrentTextColor(), fill);
        return androidx.core.graphics.ColorUtils.calculateContrast(text, fill);
    }

    /** Draws the activity's window into a PNG. */
    protected void screenshot(File file) throws Exception {
        View root = casa().getWindow().getDecorView();
        int w = root.getWidth(), h = root.getHeight();
        if (w == 0 || h == 0) {
            w = app.getResources().getDisplayMetrics().widthPixels;
            h = app.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
