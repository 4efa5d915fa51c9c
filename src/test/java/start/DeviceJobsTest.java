package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ble.Command;
import app.ble.FunctionCode;
import app.ble.UnitCommandQueue;
import app.bluetooth.gatt.BtDeviceConnection;
import app.device.DeviceRecord;
import app.device.DeviceState;
import app.device.sync.DeviceSession;
import app.restore.RestoreCompleted;
import app.model.ActionParameter;
import app.model.CellType;
import app.model.ControlActionType;
import app.model.FirmwareGrade;
import app.model.NetworkType;
import app.model.RadioTxPower;
import app.model.Unit;
import app.model.UnitStartupMode;
import app.vnode.NodeController;
import model.Network2;
import standin.unit.DaliLine;
import standin.unit.StandInUnit;
import veldenia.ambi.R;
import veldenia.ambi.pages.CalibrationPage;
import veldenia.ambi.pages.CasaSettingsPage;
import veldenia.ambi.pages.CellListFragment;
import veldenia.ambi.pages.ControlActionEditPage;
import veldenia.ambi.pages.ControlListPage;
import veldenia.ambi.pages.ControlsPage;
import veldenia.ambi.pages.DaliScanPage;
import veldenia.ambi.pages.DaylightCalibrationPage;
import veldenia.ambi.pages.LampPage;
import veldenia.ambi.pages.NetworkPage;
import veldenia.ambi.pages.StartupModePage;
import veldenia.ambi.pages.SwitchListPage;
import veldenia.ambi.pages.UnitSettingsPage;
import veldenia.ambi.pages.UpdatePage;
import veldenia.ambi.pages.VirtualNodesPage;

/** Jobs 13 to 26: devices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceJobsTest extends AppRun {

    private void openNearby() {
        click(R.id.discoverNetworksRow);
        awaitPage(NetworkPage.class);
    }

    /** The open network's nearby units page (More, devices). */
    private void openNetworkDevices() {
        more();
        click(2131297080);
        awaitPage(NetworkPage.class);
    }

    /** Job 13: the nearby page finds an advertising unit and reads its advertisement. */
    @Test
    public void nearbyScanFindsTheUnitAndParsesItsAdvertisement() {
        StandInUnit u = unit("C0:FF:EE:00:00:13", "Lamp 13");
        unlock();
        openNearby();
        await("unit found", () -> scanned(u) != null);
        BtDeviceConnection d = scanned(u);
        assertEquals(u.firmwareVersion, d.firmwareVersion);
        assertEquals("unpaired", 0L, d.networkUUID);
        assertEquals(u.rssi, d.rssi);
    }

    /**
     * Jobs 13 and 21, a network's nearby page: a unit's row tells on its info line the fault the
     * unit advertises (a regular-grade unit, overheated), as the unit's own row does.
     */
    @Test
    public void nearbyRowTellsTheUnitsFault() {
        nearbyRowReads("Overheating", pairedUnit(s -> {
            s.regularGrade();
            s.statusByte = 0x81;
        }));
    }

    /** Jobs 13 and 21: an extended-grade unit tells its fault in its state report, not its advertisement. */
    @Test
    public void nearbyRowTellsAnExtendedGradeUnitsFault() {
        nearbyRowReads("Ballast failure", pairedUnit(s -> s.statusByte = 0x82));
    }

    private void nearbyRowReads(String fault, StandInUnit u) {
        String name = openNetworkOf(u).name();
        openNetworkDevices();
        await("unit listed", () -> findText(name) != null);
        View row = findText(name);
        while (!(row instanceof veldenia.ambi.core.view.DeviceCellView)) {
            row = (View) row.getParent();
        }
        TextView info = row.findViewById(R.id.subtitle_1);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(fault, info.getText().toString());
    }

    /**
     * Job 16: the level slider of the unit's controls reaches the unit over BLE, also for a unit
     * with push buttons of its own (a switch of its network too).
     */
    @Test
    public void levelSliderSetsTheUnitsLevel() {
        StandInUnit u = pairedUnit(s -> s.pushButtons = 2);
        openUnitPage(u);
        click(2131296991);
        ControlsPage controls = awaitPage(ControlsPage.class);
        // Each row is named once, with the name the unit gives its control (no label of its own).
        assertEquals(1, Collections.frequency(texts(), "Level"));
        assertEquals(1, Collections.frequency(texts(), "Colour temperature"));
        // the controls page's own sliders: the unit page stays drawn under it
        List<SeekBar> bars = sliders(controls.getView());
        assertTrue("a level slider", !bars.isEmpty());
        slide(bars.get(0), 1f);
        await("unit at full level", () -> u.level > 200);
        slide(sliders(controls.getView()).get(0), 0f);
        await("unit dimmed down", () -> u.level < 30);
        // The row's step up button shows its image, and a finger on it raises the level a step.
        View up = ((View) sliders(controls.getView()).get(0).getParent()).findViewById(2131296560);
        assertNotNull("step up image", ((android.widget.ImageView) up).getDrawable());
        int low = u.level;
        touch(up);
        await("a step up", () -> u.level > low && u.level < low + 8);
        // closed, the unit page keeps its one help button, and Back leaves the Units tab its own
        tap(controls.getView());
        await("controls closed", () -> page(ControlsPage.class) == null);
        oneHelpButtonTakesTheFinger();
        casa().onBackPressed();
        awaitPage(CellListFragment.class);
        oneHelpButtonTakesTheFinger();
    }

    /**
     * Job 16 from the tiles of the devices tab, for plain dimmers without thermal control: a long
     * press turns a unit on, a finger drawn across its tile dims it and a tap opens its controls.
     * Closed by a finger on the page beside them and opened for a second unit, the controls act on
     * that unit alone, and the first unit keeps its level.
     */
    @Test
    public void tilesToggleDimAndOpenEachUnitsControls() {
        StandInUnit second = unit("C0:FF:EE:00:00:02", "Lamp 2");
        second.minKelvin = 0;
        StandInUnit first = pairedUnit(s -> s.minKelvin = 0);
        await("second unit paired", () -> second.unitId != 0 && networkOf(second) != null);
        Unit one = openNetworkOf(first);
        Unit two = unitIn(networkOf(second), second);
        await("second unit online", () -> two.online);
        press(tileImage(one.name()));
        await("first unit on", () -> first.level == 255);
        drawAcross(tileImage(one.name()), -150, 0);
        await("first unit dimmed", () -> first.level > 0 && first.level < 200);
        // the finger lifted, the dimmer's panel closes
        run(1000);
        touch(tileImage(one.name()));
        ControlsPage controls = awaitPage(ControlsPage.class);
        slide(sliders(controls.getView()).get(0), 0.3f);
        await("first unit at 30 %", () -> near(first.level, 0.3f));
        // a finger on the page below the sliders closes the controls
        touchBelow(view(R.id.controls_container));
        await("controls closed", () -> page(ControlsPage.class) == null);
        touch(tileImage(two.name()));
        await("second unit's controls", () -> page(ControlsPage.class) != null && page(ControlsPage.class).model == two && page(ControlsPage.class).getView() != null);
        slide(sliders(page(ControlsPage.class).getView()).get(0), 1f);
        await("second unit at full level", () -> second.level == 255);
        assertTrue("first unit kept its level", near(first.level, 0.3f));
    }

    /**
     * Job 16 for a tunable unit paired in this session: a tap on its tile opens the colour
     * temperature panel over the unit's own range, and a finger drawn up the panel sends the
     * temperature under it; a second finger, put down again in the panel's middle and drawn down,
     * goes on from that temperature.
     */
    @Test
    public void tunableTileOpensTheTemperaturePanelOverTheUnitsRange() {
        StandInUnit u = pairedUnit(s -> {
            s.minKelvin = 3000;
            s.maxKelvin = 5000;
        });
        touch(tileImage(openNetworkOf(u).name()));
        TextView warm = view(R.id.warm_label);
        assertEquals("3000 K", warm.getText().toString());
        assertEquals("5000 K", ((TextView) view(R.id.cool_label)).getText().toString());
        drawAcross(warm.getRootView(), 0, -40);
        int shown = shownKelvin();
        assertTrue("the finger moved the temperature: " + shown + " K", shown > 3000 && shown < 3950);
        await("the unit at " + shown + " K", () -> u.temperature >= 0 && Math.abs(3000 + u.temperature * 2000 / 255f - shown) < 60);
        drawAcross(warm.getRootView(), 0, 20);
        int again = shownKelvin();
        assertTrue("the second finger went on from " + shown + " K: " + again + " K", again > shown && again < shown + 300);
        await("the unit at " + again + " K", () -> Math.abs(3000 + u.temperature * 2000 / 255f - again) < 60);
    }

    /** The temperature the panel's bubble shows, in kelvin. */
    private int shownKelvin() {
        return Integer.parseInt(((TextView) view(R.id.textBubble)).getText().toString().replace("K", ""));
    }

    /** Whether a level byte of a unit is the fraction of full, within the slider's step. */
    private static boolean near(int level, float fraction) {
        return Math.abs((level & 0xff) - fraction * 255) < 8;
    }

    /**
     * The image of the tile showing this name, which takes the finger, once the tile shows its unit
     * online (its level bar), as a user waits for a grey tile to light: the tile is bound anew when
     * the unit comes online, and a finger put down on the tile before that is lost with the old binding.
     */
    private View tileImage(String name) {
        View label = soon(() -> findText(name));
        assertNotNull("tile " + name, label);
        View tile = (View) label.getParent();
        await("tile " + name + " lit", () -> tile.findViewById(2131297785).isShown());
        return tile.findViewById(2131297783);
    }

    /**
     * A finger tap on the screen below the view, halfway to the screen's foot. The window on top
     * takes it in its own coordinates, also where that window doesn't reach, as a dialog does.
     */
    private void touchBelow(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        View top = windows().get(windows().size() - 1);
        int[] origin = new int[2];
        top.getLocationOnScreen(origin);
        float x = at[0] + v.getWidth() / 2f - origin[0];
        float y = (at[1] + v.getHeight() + app.getResources().getDisplayMetrics().heightPixels) / 2f - origin[1];
        long t = android.os.SystemClock.uptimeMillis();
        top.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        top.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A finger put on the view and drawn by dx, dy in small moves, then lifted. */
    private void drawAcross(View v, float dx, float dy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            idle();
            root.dispatchTouchEvent(MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    /** Job 17: a mode button of the unit page keeps the level its controls were given, and gives it back. */
    @Test
    public void unitPageModeKeepsTheLevelItWasGiven() {
        StandInUnit u = pairedUnit();
        openUnitPage(u);
        ViewGroup modes = view(2131296947);
        modes.getChildAt(1).performLongClick();
        // the mode's menu: its controls
        click(2131820661);
        ControlsPage controls = awaitPage(ControlsPage.class);
        slide(sliders(controls.getView()).get(0), 0.6f);
        await("unit at 60 %", () -> near(u.level, 0.6f));
        tap(controls.getView());
        tap(modes.getChildAt(0));
        await("first mode's level", () -> u.level == 0);
        // a moment later, as a user taps
        run(1000);
        tap(modes.getChildAt(1));
        await("second mode's level", () -> near(u.level, 0.6f));
        await("mode kept by the unit", () -> u.fragment(u.unitId, 3) != null && near(u.fragment(u.unitId, 3)[0], 0.6f));
    }

    /** Job 17: the unit page renames the unit, opens its startup mode and makes it identify. */
    @Test
    public void unitPageRenamesAndIdentifiesTheUnit() {
        StandInUnit u = pairedUnit();
        openUnitPage(u);
        EditText name = view(2131296920);
        type(2131296920, "Desk lamp");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("Desk lamp", unitIn(networkOf(u), u).name());
        // the level range and the daylight gain, each slider named once (no title line repeating
        // the control's name), are kept and sent to the unit
        assertEquals(1, Collections.frequency(texts(), app.getString(2131821453)));
        assertFalse(texts().contains("Level"));
        List<SeekBar> range = sliders(view(2131296944));
        slide(range.get(0), 0.3f);
        slide(range.get(1), 0.7f);
        slide(sliders(view(2131296929)).get(0), 0.4f);
        await("levels sent", () -> u.fragment(u.unitId, 15) != null && near(u.fragment(u.unitId, 15)[3], 0.3f) && near(u.fragment(u.unitId, 15)[4], 0.7f));
        await("gain sent", () -> u.fragment(u.unitId, 19) != null && near(u.fragment(u.unitId, 19)[0], 0.4f));
        click(2131296986);
        assertEquals(unitIn(networkOf(u), u), awaitPage(StartupModePage.class).unit);
        casa().getSupportFragmentManager().popBackStack();
        idle();
        click(2131296932);
        clickText(2131820669);
        if (findText(app.getString(2131820677)) != null) {
            clickText(2131820677);
        }
        int before = u.level;
        await("unit identifies", () -> u.isIdentifying() || u.level != before);
    }

    /**
     * Job 17: two reads of different parameters of the unit, each exclusive with its own answer,
     * addressed through a one-unit list and queued back to back, are both answered by the unit.
     */
    @Test
    public void unitAnswersTwoExclusiveReadsQueuedBackToBack() {
        StandInUnit u = pairedUnit();
        openUnitPage(u);
        Unit unit = unitIn(networkOf(u), u);
        UnitCommandQueue queue = (UnitCommandQueue) networkOf(u).controller.bluetoothController;
        List<Unit> answered = Collections.synchronizedList(new java.util.ArrayList<>());
        for (int tag : new int[] {1, 2}) {
            Command read = UnitCommandQueue.createCommand(FunctionCode.FunctionGetParameter, new java.util.ArrayList<>(Collections.singletonList(unit)));
            read.exclusive = true;
            read.addByte(tag);
            read.callback = (from, command, input) -> answered.add(from);
            queue.enqueue(read, true);
        }
        await("both reads answered", () -> answered.size() == 2);
        assertEquals(Collections.nCopies(2, unit), answered);
    }

    /**
     * Job 18: the network's unit settings change the radio power of every unit (the power byte of
     * the controller settings entry, 0x504), and the page's texts read on its blue fill, each
     * scrolled into view. The summary line follows the Always visible switch, by the names the page
     * shows: on (a new network's), the visibility time row is not built; a tap turns it off, the
     * row shows, and the units get the flag off (0x10 of the entry's flags byte).
     */
    @Test
    public void networkUnitSettingsChangeTheRadioPower() {
        StandInUnit u = pairedUnit();
        openNetworkOf(u);
        more();
        click(2131297089);
        awaitPage(UnitSettingsPage.class);
        clickText(R.string.l4_units_advanced);
        awaitPage(CasaSettingsPage.class);
        for (int id : new int[]{R.id.binding_row_title, R.id.binding_footer_text, R.id.titleCheckedTextView, R.id.titleTextView, R.id.radioButton1, R.id.radioButton2, R.id.settingsSummaryTextView}) {
            TextView t = view(id);
            t.requestRectangleOnScreen(new android.graphics.Rect(0, 0, t.getWidth(), t.getHeight()), true);
            idle();
            double contrast = contrastOnItsWindow(t);
            assertTrue("\"" + t.getText() + "\" on the settings page: contrast " + contrast, contrast >= 4.5);
        }
        String always = app.getString(R.string.settings_phone_counts_title), time = app.getString(R.string.settings_dim_on_close_title);
        for (boolean on : new boolean[]{true, false}) {
            String summary = ((TextView) view(R.id.settingsSummaryTextView)).getText().toString();
            assertTrue(summary, summary.startsWith(always + " is " + (on ? "on" : "off")) && summary.contains(time.toLowerCase()));
            assertEquals(time + " shown: " + texts(), !on, findText(time) != null);
            if (on) {
                toggle(always);
            }
        }
        click(R.id.radioButton2);
        clickTag("done");
        await("low power and the flag off on the unit", () -> u.configEntry(0x504) != null && u.configEntry(0x504)[5] == RadioTxPower.RadioTxPower8dB.ordinal() && (u.configEntry(0x504)[1] & 0x10) == 0);
    }

    /** Job 18: the network's manual control page offers the behaviours by name and shows the one picked. */
    @Test
    public void manualControlPageOffersTheBehavioursByName() {
        StandInUnit u = pairedUnit();
        openNetworkOf(u);
        more();
        click(2131297089);
        awaitPage(UnitSettingsPage.class);
        clickText(R.string.l4_units_manual);
        awaitPage(veldenia.ambi.pages.ControlBehaviourPage.class);
        click(R.id.ap_defaultBehaviour_layout);
        clickText(R.string.network_control_manualControlBehaviour3);
        assertEquals(app.getString(R.string.network_control_manualControlBehaviour3), ((TextView) view(R.id.ap_defaultBehaviour_name)).getText().toString());
    }

    /**
     * Job 18: the network's "Smart switch and startup" page sets the startup of every unit, and the
     * units keep the last choice made however soon it follows the one before: Default scene, then
     * Last scene once both units hold Default, once the first holds it (the second's entry on its
     * way), and at once.
     */
    @Test
    public void unitsKeepTheLastStartupChosen() {
        StandInUnit a = unit("C0:FF:EE:00:00:01", "Lamp 1"), b = unit("C0:FF:EE:00:00:02", "Lamp 2");
        unlock();
        addFromHomePage(null, a, b);
        await("units paired", () -> a.unitId != 0 && b.unitId != 0 && networkOf(a) != null && unitIn(networkOf(a), b) != null);
        Network2 n = networkOf(a);
        openNetworkOf(a);
        await("second unit online", () -> unitIn(n, b).online);
        await("units start on Last", () -> Boolean.TRUE.equals(startsLast(a)) && Boolean.TRUE.equals(startsLast(b)));
        more();
        click(2131297089);
        awaitPage(UnitSettingsPage.class);
        for (int pause = 2; pause >= 0; pause--) {
            int wait = pause;
            chooseStartup(R.string.l3_startup_default_scene);
            await("Default on the units waited for", () -> wait < 2 || Boolean.FALSE.equals(startsLast(b)));
            await("Default on the first unit", () -> wait < 1 || Boolean.FALSE.equals(startsLast(a)));
            chooseStartup(R.string.l3_startup_last_scene);
            await("units on Last", () -> Boolean.TRUE.equals(startsLast(a)) && Boolean.TRUE.equals(startsLast(b)));
            assertEquals(UnitStartupMode.UnitStartupModeLast, unitIn(n, b).startupMode);
        }
    }

    /** A startup row of the network's "Smart switch and startup" page, opened from its unit settings, which it closes back to. */
    private void chooseStartup(int row) {
        clickText(R.string.l4_units_switch_startup);
        awaitPage(veldenia.ambi.pages.ControlOptionsPage.class);
        clickText(row);
        await("back on the unit settings", () -> page(veldenia.ambi.pages.ControlOptionsPage.class) == null);
    }

    /** Whether the unit's own entry, as the unit keeps it, starts it on its last scene (flag bit 0 of fragment 15); null while it holds none. */
    private static Boolean startsLast(StandInUnit u) {
        byte[] f = u.fragment(u.unitId, 15);
        return f == null ? null : (f[1] & 1) != 0;
    }

    /** Job 26: the demo network's units answer the controls like real ones. */
    @Test
    public void demoUnitsAnswerTheControls() {
        openDemoNetwork();
        tab(6010);
        CellListFragment cells = awaitPage(CellListFragment.class);
        Network2 demo = casa().domain.selectedNetwork;
        assertTrue("demo units", !demo.getUnits().isEmpty());
        Unit unit = demo.getUnits().get(0);
        String before = String.valueOf(unit.state);
        cells.openUnitPage(findText(unit.name()), unit);
        awaitPage(LampPage.class);
        click(2131296991);
        ControlsPage controls = awaitPage(ControlsPage.class);
        // The controls overlay's own slider (the unit page's sliders stay beneath it).
        slide(controls.getView().findViewById(2131296557), 0.3f);
        await("demo unit changed", () -> !before.equals(String.valueOf(unit.state)));
        assertEquals(0.3f, unit.getAverageLevel(), 0.03f);
    }

    /**
     * Job 14: two nearby units are paired from the home page; each pairing is reported to the cloud
     * with the unit's firmware and protocol, also for the second unit, which the scan doesn't see
     * again before its report (it advertises once a minute).
     */
    @Test
    public void unitIsPairedAndReportedToTheCloud() {
        StandInUnit u = unit("C0:FF:EE:00:00:01", "Lamp 1"), v = unit("C0:FF:EE:00:00:02", "Lamp 2");
        v.firmwareVersion = 0x0502;
        u.batch = 0x0123_4567L;
        v.batch = 2406;
        v.mcuType = 50;
        unlock();
        await("units seen", () -> scanned(u) != null && scanned(v) != null);
        v.advertisingIntervalMs = 60_000;
        click(R.id.addDeviceRow);
        veldenia.ambi.pages.DeviceAssignFragment assign = awaitPage(veldenia.ambi.pages.DeviceAssignFragment.class);
        await("units offered", () -> assign.selectedUnits.size() == 2 && assign.allButton.isEnabled());
        click(2131296738);
        await("units paired", () -> networkOf(u) != null && unitIn(networkOf(u), v) != null);
        Network2 n = networkOf(u);
        assertEquals(u.unitId, unitIn(n, u).deviceId);
        awaitInRealTime("pairing reports", () -> cloud.reports(n.uuid).size() == 2);
        for (java.util.Map<String, Object> report : cloud.reports(n.uuid)) {
            java.util.Map<?, ?> device = (java.util.Map<?, ?>) ((List<?>) report.get("devices")).get(0);
            StandInUnit w = ((Number) device.get("unitId")).intValue() == u.unitId ? u : v;
            assertEquals(veldenia.ambi.util.UiUtils.formatFirmwareVersion(w.firmwareVersion), device.get("firmwareVersion"));
            assertEquals((long) w.protocolVersion, ((Number) device.get("protocolVersion")).longValue());
            assertEquals(w.batch, ((Number) device.get("batchId")).longValue());
            assertEquals(w == u ? "52840" : "52832", device.get("mcuType"));
            assertEquals(String.format("%016X", w.mcuSerial), device.get("mcuSerial"));
        }
    }

    /**
     * As await, with the looper's clock moved on only as far as real time has passed, as on a
     * device: the report's 6 s delay runs alongside the real-time rescan and gateway connection.
     */
    private void awaitInRealTime(String what, java.util.function.BooleanSupplier condition) {
        long last = System.currentTimeMillis();
        long end = last + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                org.junit.Assert.fail("timed out waiting for " + what + "; screen: " + texts());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            long now = System.currentTimeMillis();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
            last = now;
        }
    }

    /**
     * Job 14 into a network that is not open: with Gallery 3 open, the assign page's one-by-one row
     * ("Choose a network") and the network list of that title open the nearby page for Atelier 9,
     * whose "Add to Atelier 9" pairs the unit there. Its pairing report asks the unit through
     * Atelier 9's queue while that network's link is closed, and reaches the cloud once Atelier 9
     * is opened.
     */
    @Test
    public void unitPairedIntoAClosedNetworkIsReportedOnceItIsOpened() {
        StandInUnit u = unit("C0:FF:EE:00:00:31", "Shelf Strip");
        createNetwork("Gallery 3");
        await("settings closed", () -> page(veldenia.ambi.pages.NetworkSettingsPage.class) == null);
        newNetworkFormFromMore("Atelier 9");
        saveNewNetwork();
        await("Atelier 9 kept by the cloud, settings closed", () -> cloud.network("Atelier 9") != null && network("Atelier 9") != null
                && network("Atelier 9").id != null && page(veldenia.ambi.pages.NetworkSettingsPage.class) == null);
        reopen();
        click(R.id.demoNetworkRow);
        openNetwork("Gallery 3");
        casa().getSupportFragmentManager().popBackStack();
        idle();
        offeredOnHomePage("Gallery 3", u);
        clickText("Choose a network");
        awaitPage(veldenia.ambi.pages.NetworkListPage.class);
        assertEquals("Choose a network", ((TextView) view(2131296320)).getText().toString());
        clickText("Atelier 9");
        awaitPage(veldenia.ambi.pages.NearestDevicePage.class);
        Network2 n = network("Atelier 9");
        clickText(app.getString(2131821953, n.name));
        await("paired into Atelier 9", () -> unitIn(n, u) != null && u.networkId == Long.parseLong(n.uuid, 16));
        awaitInRealTime("the report's request queued behind Atelier 9's closed link", () -> n.controller.bluetoothController
                instanceof app.ble.UnitCommandQueue && !((app.ble.UnitCommandQueue) n.controller.bluetoothController).queue.isEmpty());
        assertEquals(network("Gallery 3"), casa().domain.selectedNetwork);
        assertTrue(cloud.reports(n.uuid).isEmpty());
        for (int i = 0; i < 3 && find(R.id.demoNetworkRow) == null; i++) {
            casa().getSupportFragmentManager().popBackStack();
            idle();
        }
        click(R.id.demoNetworkRow);
        openNetwork("Atelier 9");
        awaitInRealTime("Atelier 9's pairing report", () -> cloud.reports(n.uuid).size() == 1);
        Map<?, ?> device = (Map<?, ?>) ((List<?>) cloud.reports(n.uuid).get(0).get("devices")).get(0);
        assertEquals(u.address, device.get("address"));
        assertEquals(u.unitId, ((Number) device.get("unitId")).intValue());
    }

    /**
     * Job 21 in a cloud network: once the network's new keys reached the unit, the app is opened
     * again and connects with them; unpairing from the nearby page frees the unit (it advertises
     * unpaired) and drops it from its network in the app and in the cloud.
     */
    @Test
    public void unpairFreesTheUnit() {
        StandInUnit u = unit("C0:FF:EE:00:00:01", "Lamp 1");
        Network2 paired = pairedIntoCloudNetwork("Porch", u);
        await("the network's new keys sent to the unit", () -> paired.pendingKeyStore == null);
        reopen();
        String name = openNetworkOf(u).name();
        Network2 n = networkOf(u);
        openNetworkDevices();
        await("unit listed", () -> findText(name) != null);
        clickText(name);
        clickText(R.string.network_unit_menu_unpair);
        if (find(2131297793) != null) {
            click(2131297793);
        }
        awaitUnpaired(u, n);
    }

    /** The unit advertises unpaired, and neither the app's network nor the cloud's lists it. */
    private void awaitUnpaired(StandInUnit u, Network2 n) {
        await("unit advertising unpaired", () -> u.networkId == 0 && u.unitId == 0 && scanned(u) != null && scanned(u).networkUUID == 0);
        await("unit gone from the network", () -> unitIn(n, u) == null
                && ((List<?>) cloud.network(n.name).get("units")).stream().noneMatch(unit -> u.address.equals(((java.util.Map<?, ?>) unit).get("address"))));
    }

    /**
     * Job 21, administrative unpair: an admin logged in on the settings page unpairs a unit of a
     * cloud network from the nearby page; the cloud gives the key for the unit's link, the unit
     * leaves its network and the app and the cloud drop it. The admin rows of the settings page
     * show with the installation's admin setting (app.plist); no page turns it on, so the test
     * sets it there before the app starts.
     */
    @Test
    public void adminUnpairFreesTheUnitWithTheCloudsKey() throws Exception {
        reopenWithSetting("adminAllowed", true);
        StandInUnit u = unit("C0:FF:EE:00:00:01", "Lamp 1");
        createNetwork("Shed");
        await("settings closed", () -> page(veldenia.ambi.pages.NetworkSettingsPage.class) == null);
        reopen();
        // The home page offers the unit itself, and takes it as seen: one taken from the add-device
        // row instead is offered again as new on the home page, where the admin logs in below, once
        // that page has been shown a few seconds after the network was left.
        awaitPage(veldenia.ambi.pages.DeviceAssignFragment.class);
        addFromHomePage("Shed", u);
        Network2 n = pairedInto("Shed", u);
        cloud.publishUnpairSecret(u.address, u.adminSecret);
        casa().getSupportFragmentManager().popBackStack();
        idle();
        adminLogin("admin@example.org", "Unpair-Key7");
        casa().getSupportFragmentManager().popBackStack();
        idle();
        String name = openNetworkOf(u).name();
        openNetworkDevices();
        await("unit listed", () -> findText(name) != null);
        clickText(name);
        clickText("Administrative unpair");
        // the confirmation's title, message and buttons read on its own window's fill
        View confirmation = windows().get(windows().size() - 1);
        for (int id : new int[]{androidx.appcompat.R.id.alertTitle, android.R.id.message, android.R.id.button1, android.R.id.button2}) {
            TextView t = confirmation.findViewById(id);
            double contrast = contrastOnItsWindow(t);
            assertTrue("\"" + t.getText() + "\" against its dialog's fill: contrast " + contrast, contrast >= 4.5);
        }
        clickText(2131820677);
        awaitUnpaired(u, n);
        assertEquals(List.of(u.address.replace(":", "").toLowerCase()), cloud.adminUnpairs());
    }

    /**
     * Job 15 in a cloud network, in the devices tab's edit mode: a tile dropped beside another
     * goes before it, a tile dropped onto another makes a group of the two, and the group's
     * button opens its sheet, where it is named. The cloud keeps the order and the group.
     */
    @Test
    public void tilesAreReorderedAndGroupedInTheCloudsGrid() {
        StandInUnit a = unit("C0:FF:EE:00:00:01", "Lamp 1");
        StandInUnit b = unit("C0:FF:EE:00:00:02", "Lamp 2");
        Network2 n = pairedIntoCloudNetwork("Hall", a, b);
        openNetworkOf(a);
        await("second unit online", () -> unitIn(n, b).online);
        clickTag("edit");
        drop(tileImage("Lamp 2"), tileOf("Lamp 1"), 0.05f);
        clickTag("done");
        await("order kept in the cloud", () -> "[2, 1]".equals(String.valueOf(cloudCells("Hall", null))));
        int[] two = new int[2], one = new int[2];
        tileImage("Lamp 2").getLocationInWindow(two);
        tileImage("Lamp 1").getLocationInWindow(one);
        assertTrue("the moved tile shows first", two[1] < one[1] || two[1] == one[1] && two[0] < one[0]);
        clickTag("edit");
        drop(tileImage("Lamp 2"), tileOf("Lamp 1"), 0.5f);
        clickTag("done");
        clickTag("edit");
        click(2131296809);
        type(2131296814, "Kitchen");
        await("group kept in the cloud", () -> "[2, 1]".equals(String.valueOf(cloudCells("Hall", "Kitchen"))));
        List<Integer> places = new java.util.ArrayList<>();
        for (Object c : n.grid.childList()) {
            places.add(((app.model.Cell) c).position);
        }
        assertEquals("top tiles in distinct places", places.size(), new java.util.HashSet<>(places).size());
    }

    private int drags;

    /** The whole tile (the view that takes drops) showing this name. */
    private View tileOf(String name) {
        return (View) tileImage(name).getParent().getParent();
    }

    /**
     * A tile dragged in edit mode and dropped on another at this fraction of its width, at half
     * its height: the finger's move starts the drag, and the drag events come through the window
     * as the platform's drag service sends them.
     */
    private void drop(View from, View onto, float across) {
        int[] at = new int[2];
        from.getLocationInWindow(at);
        // each drag takes the tile at another point, as a finger does
        float x = at[0] + from.getWidth() / 2f - drags, y = at[1] + from.getHeight() / 2f - drags++;
        View root = from.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 5, y + 5, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + 12, y + 12, 0));
        idle();
        onto.getLocationInWindow(at);
        float tx = at[0] + onto.getWidth() * across, ty = at[1] + onto.getHeight() / 2f;
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            root.dispatchDragEvent(DragEvent.obtain(action, tx, ty, 0, 0, 0, null, null, null, null, null, action == DragEvent.ACTION_DRAG_ENDED));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + 12, y + 12, 0));
        idle();
    }

    /**
     * The unit ids of the cloud's grid of this network in their order: the top cells' units, or
     * those of the group of this name; null while there is none.
     */
    private List<Object> cloudCells(String network, String group) {
        java.util.Map<String, Object> doc = cloud.network(network);
        Object grid = doc == null ? null : doc.get("grid");
        if (grid == null) {
            return null;
        }
        List<java.util.Map<String, Object>> cells = (List<java.util.Map<String, Object>>) ((java.util.Map<String, Object>) grid).get("cells");
        if (group != null) {
            java.util.Map<String, Object> found = cells.stream().filter(c -> group.equals(c.get("name"))).findFirst().orElse(null);
            if (found == null) {
                return null;
            }
            cells = (List<java.util.Map<String, Object>>) found.get("cells");
        }
        List<Object> units = new java.util.ArrayList<>();
        cells.stream().sorted(java.util.Comparator.comparingLong(c -> ((Number) c.get("position")).longValue()))
                .filter(c -> c.get("unit") != null).forEach(c -> units.add(((Number) c.get("unit")).intValue()));
        return units;
    }

    /** Job 15: units are grouped on the devices tab; the group holds the unit. */
    @Test
    public void devicesTabGroupsTheUnit() {
        StandInUnit u = pairedUnit();
        Unit unit = openNetworkOf(u);
        clickTag("group");
        clickTag("select");
        clickTag("done");
        type(2131297361, "Kitchen");
        clickText(2131821962);
        Network2 n = networkOf(u);
        await("group made", () -> n.grid.getDescendants().stream().anyMatch(c -> ((app.model.Cell) c).cellType == CellType.CellTypeGroup && "Kitchen".equals(((app.model.Cell) c).name)));
        assertNotNull(findText("Kitchen"));
        assertTrue(unit.online);
    }

    /** Job 19: the switch list shows a paired push button and opens its page. */
    @Test
    public void switchListOpensAPairedPushButton() {
        StandInUnit u = pairedUnit(s -> s.fixtureType = 3);
        Unit button = openNetworkOf(u);
        more();
        click(2131297123);
        awaitPage(SwitchListPage.class);
        await("switch listed", () -> findText(button.name()) != null);
        clickText(button.name());
        assertEquals(button, awaitPage(LampPage.class).unit);
    }

    /**
     * Job 19: on a network whose mode takes EnOcean devices, the switch list's "use network" opens
     * the EnOcean switch set-up on its NFC reader step, and the sensor list's Add the EnOcean
     * sensor's; each tells whether the phone can read a tag.
     */
    @Test
    public void enOceanSetUpOpensFromTheSwitchAndSensorLists() {
        StandInUnit u = pairedUnit();
        Network2 n = networkOf(u);
        openNetworkOf(u);
        more();
        click(2131297123);
        awaitPage(SwitchListPage.class);
        clickText(R.string.bt_use_network);
        // the switch's set-up steps: its NFC tag read first, then its type and faceplate
        veldenia.ambi.pages.NfcReaderPage reader = awaitPage(veldenia.ambi.pages.NfcReaderPage.class);
        assertEquals(n, reader.faceplateHolder.network);
        assertEquals(3, page(veldenia.ambi.pages.PagerFragment.class).pageSuppliers.size());
        // the step's help button, not doubled by the pager's
        oneHelpButtonTakesTheFinger();
        casa().getSupportFragmentManager().popBackStack();
        casa().getSupportFragmentManager().popBackStack();
        idle();
        more();
        click(2131297115);
        awaitPage(veldenia.ambi.pages.DeviceSelectionPage.class);
        clickText(R.string.bt_add);
        awaitPage(veldenia.ambi.pages.NfcReaderPage2.class);
        // this phone has no NFC: the sensor's page says so
        assertNotNull(soon(() -> findText(app.getString(R.string.empty_nfc_not_adapter))));
    }

    /** Job 19: a unit's smart switch action opens the list of action types and takes the type chosen. */
    @Test
    public void smartSwitchActionTypeIsChosenFromTheList() {
        openDemoNetwork();
        tab(6010);
        CellListFragment cells = awaitPage(CellListFragment.class);
        Unit unit = casa().domain.selectedNetwork.getUnits().get(0);
        cells.openUnitPage(findText(unit.name()), unit);
        awaitPage(LampPage.class);
        click(2131296998);
        awaitPage(ControlActionEditPage.class);
        click(R.id.action_type_row);
        awaitPage(ControlListPage.class);
        // each type's row: its name once, then what it does
        assertEquals(1, Collections.frequency(texts(), app.getString(R.string.pushButton_config5_title)));
        assertNotNull(findText(app.getString(R.string.pushButton_config5_description)));
        clickText(R.string.pushButton_config5_title);
        assertEquals(ControlActionType.ControlActionTypeNone, awaitPage(ControlActionEditPage.class).action.getType());
    }

    /**
     * Job 19: the unit picker that a push button's Unit row opens ("Select units") shows its bar's
     * Back and Done whole, on the title's row, and a finger on Back leaves it.
     */
    @Test
    public void unitPickerBarShowsBackAndDoneWhole() {
        openUnitPage(pairedUnit(s -> s.pushButtons = 1));
        click(2131296965);
        clickTag(ActionParameter.ActionParameterUnit);
        TextView title = soon(() -> findText(app.getString(2131822294)));
        assertNotNull("the picker is open", title);
        TextView back = findText(app.getString(2131820635));
        barTextReadsWhole(back, title);
        barTextReadsWhole(findText(app.getString(2131820659)), title);
        touch(back);
        await("picker left", () -> findText(app.getString(2131822294)) == null && findTag(ActionParameter.ActionParameterUnit) != null);
    }

    /** The bar's text is drawn whole on one line, uncut by the bar, beside the title. */
    private static void barTextReadsWhole(TextView t, TextView title) {
        android.graphics.Rect seen = new android.graphics.Rect(), titleSeen = new android.graphics.Rect();
        assertTrue(t.getText() + " shown", t.getGlobalVisibleRect(seen) && title.getGlobalVisibleRect(titleSeen));
        assertEquals(t.getText() + " drawn whole", t.getWidth() + "x" + t.getHeight(), seen.width() + "x" + seen.height());
        assertEquals(t.getText() + " on one line", 1, t.getLineCount());
        assertTrue(t.getText() + " holds its text", t.getHeight() >= t.getLayout().getHeight() + t.getTotalPaddingTop() + t.getTotalPaddingBottom());
        assertFalse(t.getText() + " beside the title", android.graphics.Rect.intersects(seen, titleSeen));
    }

    /**
     * Job 19: a push button's Unit row picks the unit it controls. On the picker, a finger held on
     * the second unit's tile picks it (a tap opens its controls), Done hands it to the action, and
     * the action saved reaches the unit: its entry's push button fragment (7) names that unit.
     */
    @Test
    public void pushButtonActionControlsThePickedUnit() {
        StandInUnit second = unit("C0:FF:EE:00:00:02", "Lamp 2");
        StandInUnit first = pairedUnit(s -> s.pushButtons = 1);
        await("second unit paired", () -> second.unitId != 0 && networkOf(second) != null);
        openUnitPage(first);
        click(2131296965);
        clickTag(ActionParameter.ActionParameterUnit);
        assertNotNull("the picker is open", soon(() -> findText(app.getString(2131822294))));
        TextView done = findText(app.getString(2131820659));
        assertFalse("Done held off until a pick", done.isEnabled());
        press(tileImage("Lamp 2"));
        assertTrue("Done once a unit is picked", done.isEnabled());
        touch(done);
        assertNotNull("the action names the unit picked", soon(() -> findText("Lamp 2")));
        touch(findText(app.getString(2131820659)));
        // [type][flags: bit 0 a unit reference][unit id]
        await("the button's action on the unit names the second unit", () -> first.fragment(first.unitId, 7) != null
                && first.fragment(first.unitId, 7).length >= 3 && (first.fragment(first.unitId, 7)[1] & 1) != 0
                && first.fragment(first.unitId, 7)[2] == second.unitId);
    }

    /**
     * Job 22: the DALI page shows the licensed device count and resets the line's gear; its
     * "Refresh devices" redraws the device rows from the gear the controller finds on its line.
     */
    @Test
    public void daliPageResetsTheGearAndShowsTheLicence() {
        StandInUnit u = pairedUnit(s -> {
            s.fixtureType = 1;
            s.dali = new DaliLine();
            s.dali.add(0, 6, 4_012_345_000_001L, 1).groups = 5;
            s.dali.add(1, 6, 4_012_345_000_001L, 2).groups = 5;
            s.licensedDaliDevices = 1;
        });
        openUnitPage(u);
        click(2131296913);
        DaliScanPage dali = awaitPage(DaliScanPage.class);
        await("licence read", () -> dali.unit.getIntSetting("license.devn", 0) == 1 && findText(app.getString(2131820934)) != null);
        clickText("DALI Configuration");
        click(2131820995);
        await("gear reset", () -> u.dali.gear.stream().allMatch(g -> g.groups == 0));
        // once the page's scan is done, the line changes: a lamp fails, gear is wired in at A7 and
        // the gear at A0 taken away
        await("the line scanned", () -> dali.unit.getDaliBus().getAttribute("_scan_ts") != null);
        u.dali.gear.get(1).lampFailure = true;
        u.dali.add(7, 6, 4_012_345_000_001L, 8);
        u.dali.gear.remove(0);
        clickText("DALI Configuration");
        click(2131820990);
        java.util.function.Function<String, String> row = label -> {
            List<String> shown = texts();
            int at = shown.indexOf(label);
            return at >= 0 && at + 1 < shown.size() ? shown.get(at + 1) : null;
        };
        await("the rows redrawn", () -> "86".equals(row.apply("DALI A1: ")) && "84".equals(row.apply("DALI A7: "))
                && "OFFLINE".equals(row.apply("DALI A0: ")));
        // the line changed back (A0's gear wired in again, A7's taken away, the lamp mended): the
        // next refresh leaves no row of the first, A7's gear (known by its address alone) is gone
        DaliLine.Gear added = u.dali.gear.get(1);
        u.dali.gear.remove(added);
        u.dali.add(0, 6, 4_012_345_000_001L, 1);
        u.dali.gear.get(0).lampFailure = false;
        clickText("DALI Configuration");
        click(2131820990);
        await("the rows redrawn again", () -> "84".equals(row.apply("DALI A0: ")) && "84".equals(row.apply("DALI A1: "))
                && row.apply("DALI A7: ") == null && texts().stream().noneMatch(t -> t.startsWith("DALI device {")));
    }

    /**
     * Job 22: the DALI Configuration row's menu gives the line's new gear an address (after the
     * gear that has one) and runs the full scan, which finds gear wired in since and reads its serial
     * from its memory; left with Back while that scan reads memory banks, the page opens again and
     * its next scan finds the gear wired in after.
     */
    @Test
    public void daliMenuAddressesNewGearAndScansTheLine() {
        StandInUnit u = pairedUnit(s -> {
            s.fixtureType = 1;
            s.dali = new DaliLine();
            s.dali.add(0, 6, 4_012_345_000_004L, 21);
            s.dali.add(255, 6, 4_012_345_000_004L, 22);
            s.licensedDaliDevices = 4;
        });
        openUnitPage(u);
        click(2131296913);
        DaliScanPage dali = awaitPage(DaliScanPage.class);
        clickText("DALI Configuration");
        click(2131820992);
        await("new gear addressed", () -> u.dali.gear.get(1).shortAddress == 1);
        assertEquals(0, u.dali.gear.get(0).shortAddress);
        // the help button, taken out while the menu showed, is back
        oneHelpButtonTakesTheFinger();
        run(21_000);
        app.dali.DaliBus bus = dali.unit.getDaliBus();
        java.util.function.LongSupplier read = () -> bus.getOnlineDevices().stream()
                .filter(d -> ((app.dali.DaliDevice) d).getSerial() == 21 + ((app.dali.DaliDevice) d).address).count();
        await("both gear read", () -> read.getAsLong() == 2);
        // gear wired in since, with an address of its own: only a full scan finds it
        u.dali.add(5, 6, 4_012_345_000_004L, 26);
        clickText("DALI Configuration");
        click(2131820996);
        clickText(2131820677);
        await("memory bank read", () -> dali.scanProcess.pendingRequest != null
                && String.valueOf(dali.scanProcess.pendingRequest.label).contains("MB"));
        clickTag("back");
        click(2131296913);
        awaitPage(DaliScanPage.class);
        await("the wired-in gear read", () -> read.getAsLong() == 3);
        u.dali.add(6, 6, 4_012_345_000_004L, 27);
        clickText("DALI Configuration");
        click(2131820996);
        clickText(2131820677);
        await("the gear wired in after read", () -> read.getAsLong() == 4);
        // The gear's own page names its rows.
        clickText("DALI A0:");
        awaitPage(veldenia.ambi.pages.DaliDevicePage.class);
        await("the gear's serial row", () -> findText(app.getString(R.string.serial)) != null && findText(app.getString(R.string.fw_version)) != null);
    }

    /**
     * Job 23: a DALI controller's virtual nodes open from its unit page, and the page's scan finds
     * the gear on the controller's line as new nodes, within the licence the controller reports;
     * saved, the gear becomes a node unit of the network, which the page then lists.
     */
    @Test
    public void virtualNodesOpenFromTheControllersPage() {
        StandInUnit u = pairedUnit(s -> {
            s.fixtureType = 1;
            s.dali = new DaliLine();
            s.dali.add(3, 6, 4_012_345_000_002L, 3);
            s.licensedDaliDevices = 2;
        });
        LampPage lamp = openUnitPage(u);
        assertNotNull("a node controller", lamp.virtualNodeGroup);
        NodeController controller = lamp.unit.getNodeController();
        await("licence read", () -> controller.scanCount == 2);
        clickInside(2131296903);
        VirtualNodesPage nodes = awaitPage(VirtualNodesPage.class);
        click(2131297521);
        clickText(2131820677);
        await("scan done", () -> nodes.viewModel.getOrCreateCache().getValue() != null);
        assertTrue(nodes.viewModel.getOrCreateCache().getValue() instanceof RestoreCompleted);
        List<DeviceRecord> found = nodes.viewModel.getValue().getDevices();
        assertEquals(1, found.size());
        assertEquals(3, found.get(0).address);
        assertEquals(3L, found.get(0).serial);
        assertEquals(DeviceState.NEW_DEVICE, found.get(0).state);
        clickTag("done");
        // the node is a unit of the network, named by its type, and the controller keeps its entry
        await("node saved", () -> controller.getSortedNodes().size() == 1);
        Unit node = networkOf(u).findUnitById(((app.vnode.NodeState) controller.getSortedNodes().get(0)).unitId);
        assertEquals("Unit " + node.deviceId + ": DIM", node.name());
        await("node kept by the controller", () -> u.configEntry(node.deviceId) != null);
        // the save done, the page lists the node saved and offers no save
        await("the saved node listed", () -> findText(node.name()) != null);
        assertNull("no save offered once saved", findTag("done"));
        // the controller holds the node table it was sent: the node listed, DIM (type 0), at address 3
        org.junit.Assert.assertArrayEquals(new byte[]{1, 1, 0, 0, (byte) node.deviceId, 0, 3, 0}, u.nodeTable);
    }

    /**
     * Job 23: tunable-white gear found by the virtual nodes scan is saved as a node that keeps the
     * colour temperature limits the gear reports (high byte 1, so 256 to 511 mireds each).
     */
    @Test
    public void virtualNodeKeepsTheTunableWhiteLimitsOfItsGear() {
        StandInUnit u = pairedUnit(s -> {
            s.fixtureType = 1;
            s.dali = new DaliLine();
            DaliLine.Gear tw = s.dali.add(3, 8, 4_012_345_000_002L, 3);
            tw.extended.put(0xf9, 0x02);
            tw.extended.put(0xfa, 0x01);
            s.licensedDaliDevices = 2;
        });
        LampPage lamp = openUnitPage(u);
        NodeController controller = lamp.unit.getNodeController();
        await("licence read", () -> controller.scanCount == 2);
        clickInside(2131296903);
        VirtualNodesPage nodes = awaitPage(VirtualNodesPage.class);
        click(2131297521);
        clickText(2131820677);
        await("scan done", () -> nodes.viewModel.getOrCreateCache().getValue() != null);
        clickTag("done");
        await("node saved", () -> controller.getSortedNodes().size() == 1);
        Unit node = networkOf(u).findUnitById(((app.vnode.NodeState) controller.getSortedNodes().get(0)).unitId);
        // the worker thread that adds the node lists it first, then writes its limits, the kelvins last
        await("node's limits saved", () -> node.settings != null && node.settings.has("cct.phyMaxKelvins"));
        for (String limit : new String[]{"tc.warmest", "tc.coolest", "tc.phyWarmest", "tc.phyCoolest"}) {
            int mireds = node.getIntSetting(limit, 0);
            assertTrue(limit + " " + mireds, mireds >= 256 && mireds <= 511);
        }
    }

    /**
     * Job 25: a sensor's daylight calibration is kept when done, and each one is taken from the
     * unit's own reading, whatever was typed or undone and left with Back before.
     */
    @Test
    public void daylightSensorCalibrationIsKept() {
        StandInUnit u = pairedUnit(s -> {
            s.fixtureType = 4;
            s.lux = 1000;
        });
        openUnitPage(u);
        // the unit page's sensor section is named once: its title row, then the sensor's switch
        assertEquals(1, Collections.frequency(texts(), app.getString(2131821456)));
        // the sensor's own level, on its unit page and on its calibration page
        await("the sensor's level shown", () -> findText(u.lux + " lux") != null);
        click(2131296907);
        awaitPage(DaylightCalibrationPage.class);
        TextView level = view(R.id.brightness_and_units);
        await("the sensor's level to calibrate", () -> level.getText().toString().equals(u.lux + " lux"));
        click(R.id.calibration_container);
        type(R.id.comment, "480");
        clickText(R.string.confirm);
        assertEquals("480 lux", level.getText().toString());
        clickTag("done");
        // the unit keeps the offset that brings its reading to the level typed, and reports it
        assertEquals(480 - 1000, unitIn(networkOf(u), u).getDaylightSensor().calibration);
        await("the calibration kept by the sensor", () -> u.daylightCalibration() == 480 - 1000);
        await("the typed level shown from the sensor's reading", () -> findText("480 lux") != null);
        // an Undo left with Back, then an entry left with Back, keep nothing: the page opened
        // again shows the unit's level, and the next calibration starts from the unit's own reading
        Runnable calibrateAgain = () -> {
            click(2131296907);
            TextView shown = view(R.id.brightness_and_units);
            await("the unit's level on the page opened again", () -> shown.getText().toString().equals("480 lux"));
            click(R.id.calibration_container);
        };
        calibrateAgain.run();
        clickText(R.string.undo);
        clickTag("back");
        calibrateAgain.run();
        type(R.id.comment, "900");
        clickText(R.string.confirm);
        clickTag("back");
        calibrateAgain.run();
        type(R.id.comment, "1700");
        clickText(R.string.confirm);
        clickTag("done");
        assertEquals(1700 - 1000, unitIn(networkOf(u), u).getDaylightSensor().calibration);
        await("the new calibration kept by the sensor", () -> u.daylightCalibration() == 1700 - 1000);
        await("the new level shown from the sensor's reading", () -> findText("1700 lux") != null);
    }

    /**
     * Job 25: a sensor's light sensing reaches the unit as the unit page shows it: enabled at
     * first, disabled once switched off, enabled again once switched on (the enabled value of its
     * daylight fragment 16).
     */
    @Test
    public void lightSensingSwitchedOffReachesTheUnit() {
        StandInUnit u = pairedUnit(s -> s.fixtureType = 4);
        openUnitPage(u);
        await("the sensor sent enabled", () -> lightSensing(u) == 0x7F);
        click(2131296908);
        await("the sensor sent disabled", () -> lightSensing(u) == 0x3C);
        click(2131296908);
        await("the sensor sent enabled again", () -> lightSensing(u) == 0x7F);
    }

    /**
     * The enabled value (one byte) of the unit's own daylight fragment, after its tolerance byte
     * and the rate and sensitivity varints; -1 without one.
     */
    private static int lightSensing(StandInUnit u) {
        byte[] d = u.fragment(u.unitId, 16);
        int at = 1;
        for (int field = 0; d != null && at < d.length; at++) {
            if ((d[at] & 0x80) == 0 && ++field == 2) {
                return at + 1 < d.length ? d[at + 1] & 0xff : -1;
            }
        }
        return -1;
    }

    /**
     * Job 25: a luminaire's linked-sensor list offers the network's light sensor; linking it
     * writes the sensor and the place of its lux reading in its state (fragment 17) to the lamp.
     */
    @Test
    public void luminaireLinksTheNetworksLightSensor() {
        // a fixture of its own: the app keeps one description per fixture id
        StandInUnit sensor = new StandInUnit("C0:FF:EE:00:00:25", "Sensor 25", 0x0104, 0x0500, 9);
        sensor.fixtureType = 4;
        cloud.publishKey(sensor.signingKeyId, sensor.publicKeyHex(), true);
        sensor.start();
        units.add(sensor);
        StandInUnit lamp = pairedUnit();
        await("sensor paired", () -> sensor.unitId != 0 && networkOf(sensor) == networkOf(lamp));
        String name = unitIn(networkOf(sensor), sensor).name();
        openUnitPage(lamp);
        click(2131296940);
        awaitPage(veldenia.ambi.pages.DeviceSelectionPage.class);
        clickText(name);
        clickTag("done");
        // sensor id, then the lux reading's bit offset (after the level and colour temperature
        // bytes) and bit length; the network's entries go to the unit the app is connected to
        byte[] link = {(byte) sensor.unitId, 16, 16};
        await("link written", () -> java.util.Arrays.equals(link, lamp.fragment(lamp.unitId, 17)) || java.util.Arrays.equals(link, sensor.fragment(lamp.unitId, 17)));
    }

    /**
     * Job 24: the unit's beacon is switched on with its calibrated power. The beacon rows show with
     * the installation's beacon setting (app.plist), which a "#" debug command also toggles; that
     * command's name isn't in the code, so the test sets it in app.plist before the app starts.
     */
    @Test
    public void beaconIsEnabledWithItsPower() throws Exception {
        reopenWithSetting("beaconEnabled", true);
        StandInUnit u = pairedUnit();
        openUnitPage(u);
        click(2131296892);
        awaitPage(CalibrationPage.class);
        click(2131296409);
        type(2131296414, "-59");
        clickTag("done");
        Unit unit = unitIn(networkOf(u), u);
        assertTrue(unit.beacon.enabled);
        assertEquals(-59, unit.beacon.power);
    }

    /**
     * Job 24: the beacon page's calibration measures the power of the iBeacon the unit sends once
     * its beacon is on; the power reaches the unit, and the unit stays in its network.
     */
    @Test
    public void beaconCalibrationMeasuresTheUnitsBeacon() throws Exception {
        reopenWithSetting("beaconEnabled", true);
        StandInUnit u = pairedUnit(s -> s.rssi = -63);
        Network2 n = networkOf(u);
        openUnitPage(u);
        click(2131296892);
        awaitPage(CalibrationPage.class);
        click(2131296409);
        clickTag("done");
        await("the unit sends its beacon", () -> u.fragment(u.unitId, 15) != null && (u.fragment(u.unitId, 15)[1] & 0x20) != 0);
        click(2131296892);
        awaitPage(CalibrationPage.class);
        click(2131296400);
        clickText(2131820705);
        await("power measured", () -> "-63".equals(((EditText) view(2131296414)).getText().toString()));
        clickTag("done");
        assertEquals(-63, unitIn(n, u).beacon.power);
        await("power on the unit", () -> u.fragment(u.unitId, 13) != null && u.fragment(u.unitId, 13)[0] == -63);
    }

    /** Job 24: the network's beacon page counts the units whose beacon is on out of the network's units. */
    @Test
    public void beaconPageCountsTheNetworksUnits() throws Exception {
        // The network's beacon row shows with the developer features on (app.plist, as above)
        reopenWithSetting("devFeaturesEnabled", 1);
        StandInUnit a = unit("C0:FF:EE:00:00:01", "Lamp 1"), b = unit("C0:FF:EE:00:00:02", "Lamp 2");
        unlock();
        addFromHomePage(null, a, b);
        await("units paired", () -> a.unitId != 0 && b.unitId != 0 && networkOf(a) != null && unitIn(networkOf(a), b) != null);
        openNetworkOf(a);
        more();
        click(2131297089);
        awaitPage(UnitSettingsPage.class);
        click(2131297588);
        awaitPage(CalibrationPage.class);
        String count = ((TextView) view(2131296410)).getText().toString();
        assertEquals(count, "2", count.substring(count.indexOf('/') + 1));
    }

    /** Job 20: the cloud's newer network firmware is written to the unit from its page's update row. */
    @Test
    public void firmwareUpdateWritesTheNewVersionToTheUnit() throws Exception {
        byte[] image = new byte[4096];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        cloud.publishFirmware(0, 0x0C01, firmwarePackage(0x0C01, image));
        cloud.publishFirmware(1, 0x0C01, firmwarePackage(0x0C01, image));
        StandInUnit u = pairedUnit(s -> s.firmwareVersion = 0x0C00);
        openUnitPage(u);
        click(2131297012);
        awaitPage(UpdatePage.class);
        click(2131297803);
        if (findText(app.getString(2131820677)) != null) {
            clickText(2131820677);
        }
        await("firmware written", () -> u.firmwareVersion == 0x0C01);
    }

    /**
     * Job 20: the network upgrade of a regular-grade cloud network (made from the network list's
     * grade page) of two units: its row in the unit settings sends the extended grade's image to
     * one unit, which hands it on; the extended copy of the network is saved to the cloud, the
     * units restart into the extended grade and are paired to the copy, whose unit records in the
     * app and in the cloud take the version the units now run.
     */
    @Test
    public void networkUpgradeBringsEveryUnitToTheExtendedGrade() throws Exception {
        byte[] image = new byte[2048];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 5);
        }
        cloud.publishFirmware(1, 0x2A01, firmwarePackage(0x2A01, image));
        cloud.publishFirmware(2, 0x2A01, firmwarePackage(0x2A01, image));
        StandInUnit a = unit("C0:FF:EE:00:00:21", "Lamp A"), b = unit("C0:FF:EE:00:00:22", "Lamp B");
        for (StandInUnit u : new StandInUnit[]{a, b}) {
            u.regularGrade();
            u.firmwareVersion = 0x1A0C;
        }
        openDemoNetwork();
        more();
        click(2131297109);
        awaitPage(veldenia.ambi.pages.NetworkListPage.class);
        click(R.id.typeButtons);
        click(2131821818);
        awaitPage(veldenia.ambi.pages.FirmwareUpdatePage.class);
        clickText(R.string.l3_show_regular);
        awaitPage(veldenia.ambi.pages.NetworkSettingsPage.class);
        type(2131297220, "Shop");
        click(2131297237);
        awaitPage(veldenia.ambi.pages.NetworkTypePage.class);
        clickTag(NetworkType.NetworkTypeClosed);
        awaitPage(veldenia.ambi.pages.NetworkSettingsPage.class);
        type(2131297189, "owner@example.org");
        type(2131297215, "Lumen-Shop-2024!");
        clickTag("save");
        await("network kept by the cloud", () -> network("Shop") != null && network("Shop").id != null && cloud.network("Shop") != null);
        Network2 regular = network("Shop");
        assertEquals(FirmwareGrade.FirmwareGradeRegular, regular.grade);
        clickTag("close");
        awaitPage(veldenia.ambi.pages.ConfigPage.class);
        addFromHomePage("Shop", a, b);
        await("units paired", () -> unitIn(regular, a) != null && unitIn(regular, b) != null && a.unitId != 0 && b.unitId != 0);
        openNetworkOf(a);
        more();
        click(2131297089);
        awaitPage(UnitSettingsPage.class);
        clickText(R.string.l4_units_upgrade);
        veldenia.ambi.pages.FirmwareUpgradePage2 page = awaitPage(veldenia.ambi.pages.FirmwareUpgradePage2.class);
        clickText(R.string.menu_label_done);
        await("image held by both", () -> a.locked && b.locked && page.state == 7);
        clickText(R.string.menu_label_new_network);
        awaitPage(veldenia.ambi.pages.NetworkSettingsPage.class);
        click(2131297237);
        awaitPage(veldenia.ambi.pages.NetworkTypePage.class);
        clickTag(NetworkType.NetworkTypeClosed);
        awaitPage(veldenia.ambi.pages.NetworkSettingsPage.class);
        type(2131297220, "Shop extended");
        type(2131297189, "owner@example.org");
        saveNewNetwork();
        await("pairing offered", () -> page.state == 8);
        Network2 extended = page.upgradeNetwork;
        assertEquals(FirmwareGrade.FirmwareGradeExtended, extended.grade);
        clickText(R.string.menu_label_new_network);
        clickText(R.string.dialog_button_ok);
        await("units paired to the extended copy", () -> page.state == 12);
        for (StandInUnit u : new StandInUnit[]{a, b}) {
            assertTrue("extended grade advertised", !u.regular && (u.manufacturerPayload()[22] & 0x10) != 0);
            assertEquals(0x2A01, u.firmwareVersion);
            assertEquals(Long.parseLong(extended.uuid, 16), u.networkId);
            assertEquals(unitIn(extended, u).deviceId, u.unitId);
        }
        await("the new version in the copy's unit records, in the app and in the cloud", () -> unitIn(extended, a).firmware == 0x2A01
                && unitIn(extended, b).firmware == 0x2A01 && ((List<Map<String, Object>>) cloud.network("Shop extended").get("units")).stream()
                .allMatch(r -> ((Number) r.get("firmware")).intValue() == 0x2A01));
        clickText(R.string.menu_label_strict_rules);
        await("extended network open", () -> casa().domain.selectedNetwork == extended);
    }

    /**
     * A firmware package as FirmwarePackage reads it (format ca5a0001): format, CRC32 of the rest,
     * version, device, board, flags, block count, then blocks of address, length and data.
     */
    private static byte[] firmwarePackage(int version, byte[] image) throws java.io.IOException {
        int size = 256;
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(body);
        out.writeShort(version);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort((image.length + size - 1) / size);
        for (int off = 0; off < image.length; off += size) {
            int n = Math.min(size, image.length - off);
            out.writeInt(off);
            out.writeInt(n);
            out.write(image, off, n);
        }
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(body.toByteArray());
        java.io.ByteArrayOutputStream pkg = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream head = new java.io.DataOutputStream(pkg);
        head.writeInt(0xCA5A0001);
        head.writeInt((int) crc.getValue());
        body.writeTo(pkg);
        return pkg.toByteArray();
    }

    /**
     * The licence count a DALI controller reports limits its virtual node scans: a scan that finds
     * more gear on the line than the licence covers is refused with the licence message, offers no
     * save, and none of it joins the network; a scan cancelled while it queries the gear leaves the
     * app working and offers no save, and the next scan is refused again.
     */
    @Test
    public void daliScanPastTheLicenceIsRefused() {
        StandInUnit u = pairedUnit(s -> {
            s.fixtureType = 1;
            s.dali = new DaliLine();
            for (int a = 0; a < 3; a++) {
                s.dali.add(a, 6, 4_012_345_000_003L, 10 + a);
            }
            s.licensedDaliDevices = 2;
        });
        LampPage lamp = openUnitPage(u);
        NodeController controller = lamp.unit.getNodeController();
        await("licence read", () -> controller.scanCount == 2);
        clickInside(2131296903);
        VirtualNodesPage page = awaitPage(VirtualNodesPage.class);
        DeviceSession session = (DeviceSession) page.viewModel.second;
        assertEquals(controller, session.hub.controller);
        int units = networkOf(u).getUnits().size();
        click(2131297521);
        clickText(2131820677);
        await("licence refusal shown", () -> findText(app.getString(2131820933)) != null);
        clickText(2131820677);
        assertNull("no save offered", soon(() -> findTag("done")));
        assertEquals(units, networkOf(u).getUnits().size());
        assertTrue(controller.getSortedNodes().isEmpty());
        // a scan cancelled with the search button while it queries the gear, then the next one
        click(2131297521);
        clickText(2131820677);
        await("the gear queried", () -> page.viewModel.getValue() instanceof app.events.DevicesSelected);
        click(2131297521);
        await("the search ended", () -> findText(app.getString(2131820939)) != null || findText(app.getString(2131820933)) != null);
        clickText(2131820677);
        assertNull("no save offered after a cancelled search", soon(() -> findTag("done")));
        click(2131297521);
        await("a new search offered", () -> findText(app.getString(2131820947)) != null);
        clickText(2131820677);
        await("licence refusal shown again", () -> findText(app.getString(2131820933)) != null);
        assertEquals(units, networkOf(u).getUnits().size());
        assertTrue(controller.getSortedNodes().isEmpty());
    }
}
