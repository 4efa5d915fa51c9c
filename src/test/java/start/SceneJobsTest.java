package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import app.model.AnimationScene;
import app.model.CellType;
import app.model.Controller;
import app.model.RegularScene;
import app.model.Scene;
import app.model.SceneCondition;
import app.model.SceneRef;
import app.model.TimeType;
import model.Network2;
import app.touch.CircleStrokeView;
import standin.unit.StandInUnit;
import veldenia.ambi.core.view.GroupView;
import veldenia.ambi.core.view.PhotoView;
import veldenia.ambi.core.view.SceneTileView;
import veldenia.ambi.core.view.ToolbarView;
import veldenia.ambi.core.view.UnitView;
import veldenia.ambi.pages.BigPhotoPage;
import veldenia.ambi.pages.CellListFragment;
import veldenia.ambi.pages.ControlsPage;
import veldenia.ambi.pages.DaylightSettingsPage;
import veldenia.ambi.pages.DeviceSelectionPage;
import veldenia.ambi.pages.DurationEditPage;
import veldenia.ambi.pages.EventEditPage;
import veldenia.ambi.pages.GalleryPage;
import veldenia.ambi.pages.GalleryPage2;
import veldenia.ambi.pages.ItemSelectPage;
import veldenia.ambi.pages.NetworkSettingsPage;
import veldenia.ambi.pages.PhotoViewModel;
import veldenia.ambi.pages.ScheduleEditPage;
import veldenia.ambi.pages.ScheduleListPage;
import veldenia.ambi.pages.SceneEditPage;
import veldenia.ambi.pages.SceneGridPage;
import veldenia.ambi.pages.SceneGroupPage;
import veldenia.ambi.pages.SceneTabsPage;
import veldenia.ambi.pages.SceneUnitSelectionPage;
import veldenia.ambi.ui.Casa;

/** Jobs 27 to 30: scenes, schedules, photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneJobsTest extends AppRun {

    private Scene scene(Network2 n, String name) {
        for (Scene s : n.getScenes()) {
            if (name.equals(s.name)) {
                return s;
            }
        }
        return null;
    }

    /** Scenes tab, edit, add: the type dialog names the scene and opens its tabs; then its editor. */
    private void addScene(String name, int typeIndex) {
        openNewScene(name, typeIndex);
        if (typeIndex == 0) {
            // only regular scenes show the tabs; the others open on the editor
            tab(6022);
        }
        awaitPage(SceneEditPage.class);
    }

    /** Scenes tab, edit, add: the type dialog names the scene and opens its tabs. */
    private void openNewScene(String name, int typeIndex) {
        tab(6020);
        awaitPage(SceneGridPage.class);
        clickTag("edit");
        clickTag("add");
        String label = app.getString(2131822167);
        typeInto(label.endsWith(":") ? label.substring(0, label.length() - 1) : label, name);
        clickText(app.getResources().getTextArray(2130903043)[typeIndex].toString());
        awaitPage(SceneTabsPage.class);
    }

    /**
     * Job 28: an animation scene's steps. A pause, then a scene of the network as a step, whose
     * level and pause are set on the step's page; the unit and the cloud keep both steps.
     */
    @Test
    public void animationSceneGetsAStepInTheEditor() {
        StandInUnit u = unit("C0:FF:EE:00:00:28", "Lamp 28");
        Network2 loft = loftWith(u);
        openNetworkOf(u);
        Scene dinner = sceneWithAllUnits(loft, "Dinner");
        addScene("Wave", 1);
        // the switch that keeps the scene off the grid is labelled beside it
        assertEquals(view(2131297485).getParent(), findText(app.getString(veldenia.ambi.R.string.scene_edit_hidden)).getParent());
        // and so are the animation's two switches; the empty photo button shows its word on its shape
        assertEquals(view(2131297491).getParent(), findText(app.getString(veldenia.ambi.R.string.scene_edit_repeat)).getParent());
        assertEquals(view(2131297494).getParent(), findText(app.getString(veldenia.ambi.R.string.scene_edit_stay_on)).getParent());
        android.widget.TextView photo = view(2131297446);
        assertTrue("\"" + photo.getText() + "\" on the photo button", photo.getText().length() > 0 && contrastOnItsWindow(photo) >= 4.5);
        click(2131297464);
        awaitPage(DurationEditPage.class);
        clickTag("done");
        awaitPage(SceneEditPage.class);
        clickText(veldenia.ambi.R.string.layouts_l1_add_scene);
        awaitPage(ItemSelectPage.class);
        clickText("Dinner");
        clickTag("done");
        awaitPage(SceneEditPage.class);
        clickText("Dinner");
        DurationEditPage step = awaitPage(DurationEditPage.class);
        slide(sliders(step.getView()).get(0), 0.5f);
        drawUp(step.secondsPicker);
        clickTag("done");
        awaitPage(SceneEditPage.class);
        // half way along the slider is 50% or 51%, as its width falls
        assertTrue(texts().toString(), texts().stream().anyMatch(t -> t.matches("5[01]% ~ 1:01")));
        clickTag("done");
        await("scene stored", () -> scene(loft, "Wave") != null);
        AnimationScene wave = (AnimationScene) scene(loft, "Wave");
        assertEquals(2, wave.steps.size());
        SceneRef ref = (SceneRef) wave.getConditions().get(1);
        assertEquals(0.5f, ref.level, 0.02f);
        // The unit's entry ends with the last step: the scene, its level (of 255) and its pause.
        await("the step on the unit", () -> u.configEntry(0x400 | wave.sceneId) != null);
        byte[] d = u.configEntry(0x400 | wave.sceneId);
        int at = d.length - 4;
        assertEquals(dinner.sceneId, d[at]);
        assertEquals(Math.round(ref.level * 255), d[at + 1] & 0xff);
        assertEquals(61, (d[at + 2] & 0xff) << 8 | d[at + 3] & 0xff);
        await("the cloud keeps the steps", () -> cloudScene("Loft", "Wave") != null);
        List<Map<String, Object>> steps = (List<Map<String, Object>>) cloudScene("Loft", "Wave").get("steps");
        assertEquals(60, ((Number) steps.get(0).get("duration")).intValue());
        assertEquals(dinner.sceneId, ((Number) steps.get(1).get("scene")).intValue());
        assertEquals(61, ((Number) steps.get(1).get("duration")).intValue());
        assertEquals(ref.level, ((Number) steps.get(1).get("level")).floatValue(), 0.001f);
    }

    /**
     * A regular scene of all the network's units (the members bar's all on, then Next), saved
     * from its editor; the grid is left in its view mode.
     */
    private Scene sceneWithAllUnits(Network2 n, String name) {
        openNewScene(name, 0);
        barIcon(0);
        clickTag("next");
        awaitPage(SceneEditPage.class);
        clickTag("done");
        await(name + " stored", () -> scene(n, name) != null && !scene(n, name).getMemberUnits().isEmpty());
        awaitPage(SceneGridPage.class);
        clickTag("done");
        return scene(n, name);
    }

    /** A finger drawn slowly up a number picker by a little more than one row: the next value. */
    private void drawUp(android.widget.NumberPicker picker) {
        int[] at = new int[2];
        picker.getLocationInWindow(at);
        float x = at[0] + picker.getWidth() / 2f, y = at[1] + picker.getHeight() / 2f, dy = -0.4f * picker.getHeight();
        View root = picker.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1050, MotionEvent.ACTION_UP, x, y + dy, 0));
        run(500);
    }

    /**
     * Job 28: a regular scene's members and daylight sensor. On the members tab, the group's row
     * opens its page, where the held lamp joins the scene; the bar's all on and all off add and take
     * out the other lamp beside the group. The editor's daylight page takes the network's light sensor
     * (a sensor with a button, which the network lists among its switches) from its list, and
     * shows it; every unit keeps the scene's link to it.
     */
    @Test
    public void sceneMembersFromTheGroupPageAndTheBarAndItsDaylightSensor() {
        // A fixture of its own (AppRun's units share the lamp's), with a button.
        StandInUnit sensor = new StandInUnit("C0:FF:EE:00:00:29", "Sensor 29", 0x0104, 0x0500, units.size() + 1);
        sensor.fixtureType = 4;
        sensor.pushButtons = 1;
        sensor.model = "Light sensor";
        cloud.publishKey(sensor.signingKeyId, sensor.publicKeyHex(), true);
        sensor.start();
        units.add(sensor);
        StandInUnit other = unit("C0:FF:EE:00:00:30", "Lamp 30");
        StandInUnit lamp = pairedUnit();
        Network2 net = networkOf(lamp);
        await("all paired", () -> unitIn(net, sensor) != null && unitIn(net, other) != null);
        openNetworkOf(lamp);
        // The lamp alone in a group: group, select all, the other lamp's box taken off, done, a name.
        clickTag("group");
        clickTag("select");
        await("boxes shown", () -> findTag("unselect") != null && unitTile("Lamp 30").binding.delete.isShown());
        tap(unitTile("Lamp 30").binding.delete);
        clickTag("done");
        type(2131297361, "Corner");
        clickText(2131821962);
        await("group made", () -> net.grid.findByUnit(unitIn(net, lamp)).parent.cellType == CellType.CellTypeGroup);
        assertEquals("the other lamp stays beside it", CellType.CellTypeRoot, net.grid.findByUnit(unitIn(net, other)).parent.cellType);
        openNewScene("Reading", 0);
        tap((View) shown(GroupView.class).views.first);
        awaitPage(SceneGroupPage.class);
        press(unitTile(lamp.name).binding.image);
        await("the lamp joins", () -> findText("Reading (1)") != null);
        clickTag("back");
        awaitPage(SceneUnitSelectionPage.class);
        barIcon(0);
        await("all on adds the other lamp", () -> findText("Reading (2)") != null);
        barIcon(1);
        await("all off takes it out", () -> findText("Reading (1)") != null);
        clickTag("next");
        awaitPage(SceneEditPage.class);
        click(2131297482);
        awaitPage(DaylightSettingsPage.class);
        click(2131297426);
        click(2131820908);
        click(2131297430);
        awaitPage(DeviceSelectionPage.class);
        clickText("Light sensor");
        clickTag("done");
        awaitPage(DaylightSettingsPage.class);
        assertEquals(unitIn(net, sensor).name(), ((android.widget.TextView) view(2131297433)).getText().toString());
        clickTag("back");
        awaitPage(SceneEditPage.class);
        clickTag("done");
        await("scene stored", () -> scene(net, "Reading") != null);
        Scene reading = scene(net, "Reading");
        assertTrue(reading.hasMember(unitIn(net, lamp)));
        assertTrue(!reading.hasMember(unitIn(net, other)));
        // The basic mode's entry on every unit (the connected one hands it on through its mesh):
        // [2][mode], six bytes of its settings, the scale, then the sensor count and each
        // sensor's unit id, lux bit offset and length.
        for (StandInUnit u : new StandInUnit[]{lamp, other, sensor}) {
            await("the sensor's link on " + u.name, () -> u.configEntry(0x600 | reading.sceneId) != null
                    && u.configEntry(0x600 | reading.sceneId)[9] == 1 && u.configEntry(0x600 | reading.sceneId)[10] == sensor.unitId);
        }
    }

    /**
     * Job 28: a level set on a picked member in the members tab is the level the scene keeps. Two
     * units picked while off (a long press on each tile), one then set through its controls (a tap
     * on its tile), the other by a finger drawn across its tile: saved, the scene, each unit's
     * entry of it and the cloud's copy keep the levels the units stand at.
     */
    @Test
    public void levelsSetOnPickedMembersAreKeptByTheScene() {
        StandInUnit a = unit("C0:FF:EE:00:00:27", "Lamp 27"), b = unit("C0:FF:EE:00:00:28", "Lamp 28");
        Network2 loft = dinnerPicking(a, b);
        touch(unitTile(a.name).binding.image);
        ControlsPage controls = awaitPage(ControlsPage.class);
        slide(sliders(controls.getView()).get(0), 0.42f);
        tap(controls.getView());
        await("controls closed", () -> page(ControlsPage.class) == null);
        finger(unitTile(b.name).binding.image, 150, null);
        await("both units lit, each at its own level", () -> a.level > 0 && b.level > 0 && a.level != b.level);
        clickTag("next");
        awaitPage(SceneEditPage.class);
        clickTag("done");
        await("scene stored", () -> scene(loft, "Dinner") != null && cloudScene("Loft", "Dinner") != null);
        RegularScene dinner = (RegularScene) scene(loft, "Dinner");
        for (StandInUnit u : new StandInUnit[]{a, b}) {
            app.model.Unit unit = unitIn(loft, u);
            String state = unit.getState().toHexString();
            assertEquals("the app reads the unit's level", u.level, Integer.parseInt(state.substring(0, 2), 16));
            assertEquals(state, dinner.members.stream().filter(m -> m.unit == unit).findFirst().get().value.toHexString());
            // The unit's entry of the scene: [4][profile], then each value's size, the value, and
            // the length and ids of the units that take it.
            await(u.name + "'s level in its entry", () -> u.configEntry(0x100 | dinner.sceneId) != null
                    && java.util.HexFormat.of().formatHex(u.configEntry(0x100 | dinner.sceneId)).contains(String.format("02%s01%02x", state, u.unitId)));
            assertTrue("the cloud keeps " + u.name + "'s level", ((List<Map<String, Object>>) cloudScene("Loft", "Dinner").get("units")).stream()
                    .anyMatch(m -> ((Number) m.get("unit")).intValue() == unit.deviceId && state.equals(m.get("state"))));
        }
    }

    /**
     * Job 28: a saved scene's members, edited again. Opened from the grid, its members tab counts
     * both members in its title; the bar's all off takes them out and a long press picks one back:
     * saved, the app, the units' entry of the scene and the cloud's copy keep that one alone.
     */
    @Test
    public void membersOfASceneOpenedFromTheGridAreDropped() {
        StandInUnit a = unit("C0:FF:EE:00:00:27", "Lamp 27"), b = unit("C0:FF:EE:00:00:28", "Lamp 28");
        Network2 loft = dinnerPicking(a, b);
        clickTag("next");
        awaitPage(SceneEditPage.class);
        clickTag("done");
        // the grid is built again with the save's answer: a finger on a tile meanwhile is lost
        await("the scene's save answered", () -> cloudScene("Loft", "Dinner") != null && loft.exportDueTime == 0
                && loft.revision == ((Number) cloud.network("Loft").get("revision")).intValue());
        run(500);
        touch(tile("Dinner"));
        awaitPage(SceneTabsPage.class);
        await("both members counted", () -> findText("Dinner (2)") != null);
        barIcon(1);
        await("all off takes both out", () -> findText("Dinner (2)") == null && findText("Dinner") != null);
        press(unitTile(a.name).binding.image);
        await("one picked back", () -> findText("Dinner (1)") != null);
        clickTag("next");
        awaitPage(SceneEditPage.class);
        clickTag("done");
        app.model.Unit kept = unitIn(loft, a);
        await("the scene keeps one member", () -> scene(loft, "Dinner").getMemberUnits().equals(List.of(kept)));
        RegularScene dinner = (RegularScene) scene(loft, "Dinner");
        // [4][profile], the value's size, the value, then one unit's id
        String entry = "02" + dinner.members.get(0).value.toHexString() + String.format("01%02x", a.unitId);
        for (StandInUnit u : new StandInUnit[]{a, b}) {
            await(u.name + "'s entry names the one member", () -> u.configEntry(0x100 | dinner.sceneId) != null
                    && java.util.HexFormat.of().formatHex(u.configEntry(0x100 | dinner.sceneId)).substring(4).equals(entry));
        }
        await("the cloud keeps the one member", () -> ((List<Map<String, Object>>) cloudScene("Loft", "Dinner").get("units")).size() == 1
                && ((Number) ((List<Map<String, Object>>) cloudScene("Loft", "Dinner").get("units")).get(0).get("unit")).intValue() == kept.deviceId);
    }

    /**
     * Job 28: an automation scene's editor. Its colour wheel gives the scene its colour, which the
     * cloud keeps; its conditions are listed, and the first one, edited later from the grid, takes
     * a scene at a level of its own, a fade time and a time, which reach the unit and the cloud.
     */
    @Test
    public void automationSceneColourAndConditionReachTheCloudAndTheUnit() {
        StandInUnit u = unit("C0:FF:EE:00:00:28", "Lamp 28");
        Network2 loft = loftWith(u);
        openNetworkOf(u);
        Scene dinner = sceneWithAllUnits(loft, "Dinner");
        openNewScene("Night", 2);
        awaitPage(SceneEditPage.class);
        // The wheel's upper right part (its lower half lies below the screen's edge, its right end
        // under the help button).
        touchAt(view(veldenia.ambi.R.id.thumb), 0.7f, 0.25f);
        clickTag("done");
        await("scene stored", () -> scene(loft, "Night") != null);
        Scene night = scene(loft, "Night");
        assertTrue("colour from the wheel", (night.getArgb() & 0xffffff) != (app.getColor(veldenia.ambi.R.color.color_green) & 0xffffff));
        await("the cloud keeps the colour", () -> cloudScene("Loft", "Night") != null
                && ((Number) cloudScene("Loft", "Night").get("color")).intValue() == night.getArgb());
        awaitPage(SceneGridPage.class);
        touch(tile("Night"));
        awaitPage(SceneEditPage.class);
        // The first condition's Add scene (the button under its time and fade time).
        click(2131297473);
        awaitPage(ItemSelectPage.class);
        clickText("Dinner");
        clickTag("done");
        awaitPage(SceneEditPage.class);
        clickText("Dinner");
        ControlsPage controls = awaitPage(ControlsPage.class);
        slide(sliders(controls.getView()).get(0), 0.3f);
        tap(controls.getView());
        await("controls closed", () -> page(ControlsPage.class) == null);
        assertTrue("the scene's level in its row", texts().contains("30%"));
        click(2131297475);
        drawUp(awaitPage(DurationEditPage.class).secondsPicker);
        clickTag("done");
        awaitPage(SceneEditPage.class);
        click(2131297479);
        pickTimeOfDay(22, 15);
        awaitPage(SceneEditPage.class);
        clickTag("done");
        await("the condition's time on the unit", () -> u.conditionTimes(night.sceneId) != null
                && u.conditionTimes(night.sceneId)[0] == 22 * 60 + 15);
        SceneRef ref = (SceneRef) ((SceneCondition) scene(loft, "Night").getSceneMembers().get(0)).getSceneRefs().get(0);
        assertEquals(0.3f, ref.level, 0.02f);
        // The unit's entry: [1], the unit ids, flags, the condition count, then the first
        // condition's time (4 bytes), fade time (2), scene count and each scene with its level.
        byte[] d = u.configEntry(0x700 | night.sceneId);
        int at = 2 + d[1] + 2;
        assertEquals(11, (d[at + 4] & 0xff) << 8 | d[at + 5] & 0xff);
        assertEquals(1, d[at + 6]);
        assertEquals(dinner.sceneId, d[at + 7]);
        assertEquals(Math.round(ref.level * 255), d[at + 8] & 0xff);
        await("the cloud keeps the condition", () -> ((Number) ((Map<String, Object>) ((List<?>) cloudScene("Loft", "Night")
                .get("conditions")).get(0)).get("fadeTime")).intValue() == 11);
        Map<String, Object> condition = (Map<String, Object>) ((List<?>) cloudScene("Loft", "Night").get("conditions")).get(0);
        assertEquals(22, ((Number) ((Map<String, Object>) condition.get("time")).get("hour")).intValue());
        assertEquals(15, ((Number) ((Map<String, Object>) condition.get("time")).get("minute")).intValue());
        Map<String, Object> picked = ((List<Map<String, Object>>) condition.get("scenes")).get(0);
        assertEquals(dinner.sceneId, ((Number) picked.get("scene")).intValue());
        assertEquals(ref.level, ((Number) picked.get("level")).floatValue(), 0.001f);
    }

    /** On the time page just opened: the time of day, taken. */
    private void pickTimeOfDay(int hour, int minute) {
        awaitPage(ScheduleEditPage.class);
        click(veldenia.ambi.R.id.schedule_time_mode_hourminute_button);
        android.widget.TimePicker time = view(veldenia.ambi.R.id.schedule_time_picker);
        time.setHour(hour);
        time.setMinute(minute);
        clickTag("done");
    }

    /** The unit's tile (a row of the devices or members list) that shows this name. */
    private UnitView unitTile(String name) {
        View v = soon(() -> findText(name));
        while (!(v instanceof UnitView)) {
            v = (View) v.getParent();
        }
        return (UnitView) v;
    }

    /** A finger's tap at this fraction of the view's width and height. */
    private void touchAt(View v, float fx, float fy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() * fx, y = at[1] + v.getHeight() * fy;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        run(500);
    }

    /**
     * Job 30: room photos are added and synced to the cloud, and removed. The empty Photos tab's
     * "Add photo" row takes one from the picker: the new photo opens in the viewer and, back on the
     * tab, is shown there. Edit, Add, "Take photo" takes one from the camera (the phone has one,
     * which Robolectric's has not), whose app writes its picture where the app asks.
     */
    @Test
    public void roomPhotoFromThePickerIsSyncedToTheCloud() throws Exception {
        Network2 n = createNetwork("Loft");
        openNetwork("Loft");
        tab(6011);
        awaitPage(GalleryPage.class);
        clickText(veldenia.ambi.R.string.layouts_l1_add_photo);
        clickText(0x7f110223);
        answerPicker();
        await("photo added", () -> n.getPhotos().size() == 1);
        awaitPage(PhotoViewModel.class);
        // The viewer's one-time hint, closed by a tap.
        await("hint shown", () -> page(veldenia.ambi.pages.GridHelpDialog.class) != null);
        touch(page(veldenia.ambi.pages.GridHelpDialog.class).getDialog().getWindow().getDecorView());
        clickTag("back");
        await("the tab shows the photo", () -> page(GalleryPage.class) != null && findText(app.getString(2131821085)) != null
                && findText(app.getString(veldenia.ambi.R.string.layouts_l1_no_photos)) == null);
        await("photo in the cloud", () -> cloud.imageCount("Loft") == 1);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        clickTag("edit");
        clickTag("add");
        clickText(0x7f110222);
        ShadowActivity activity = shadowOf((Activity) casa());
        ShadowActivity.IntentForResult shot = activity.getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(
                shot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.class))) {
            picture(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity.receiveResult(shot.intent, Activity.RESULT_OK, null);
        await("camera photo added", () -> n.getPhotos().size() == 2);
        awaitPage(PhotoViewModel.class);
        Bitmap taken = n.getPhotos().get(1).key.getPlaceholder();
        assertTrue("the camera's picture", Color.blue(taken.getPixel(32, 24)) > 200 && Color.red(taken.getPixel(32, 24)) < 50);
        await("both photos in the cloud", () -> cloud.imageCount("Loft") == 2);
        // The new photo's viewer is in edit mode: its name field on the page bar reads on the bar.
        android.widget.TextView name = view(2131296312);
        double contrast = contrastOnItsWindow(name);
        assertTrue("\"" + name.getText() + "\" on the bar: contrast " + contrast, contrast >= 4.5);
        // In the tab's edit mode a photo's corner button removes it once confirmed: Cancel keeps
        // it; OK takes it from the tab, the app (its file too) and the network's photos in the
        // cloud, and neither its sync nor the app opened again fetches it back.
        clickTag("done");
        awaitPage(GalleryPage.class);
        clickTag("edit");
        app.model.Photo picked = n.getPhotos().get(0), camera = n.getPhotos().get(1);
        java.util.function.Supplier<List<Object>> cloudImages = () -> ((List<Map<String, Object>>) cloud.network("Loft").get("photos"))
                .stream().map(p -> p.get("image")).collect(java.util.stream.Collectors.toList());
        clickText(veldenia.ambi.R.string.common_REMOVE);
        clickText(2131820638);
        assertEquals(2, n.getPhotos().size());
        clickText(veldenia.ambi.R.string.common_REMOVE);
        clickText(2131820677);
        await("one photo left on the tab", () -> texts().stream().filter(app.getString(2131821085)::equals).count() == 1);
        assertEquals(List.of(camera), n.getPhotos());
        await("the removal synced", () -> cloudImages.get().equals(List.of(camera.key.roomCode)) && n.syncState == 1);
        assertTrue("the photo's file deleted", !picked.key.getFile().exists());
        reopen();
        click(veldenia.ambi.R.id.demoNetworkRow);
        openNetwork("Loft");
        tab(6011);
        await("one photo on the tab", () -> texts().stream().filter(app.getString(2131821085)::equals).count() == 1);
        app.model.RoomPhoto left = network("Loft").getPhotos().get(0).key;
        assertEquals(camera.key.roomCode, left.roomCode);
        assertEquals(1, network("Loft").getImages().size());
        assertTrue("the photo's file not fetched back", !picked.key.getFile().exists());
        // The photo after the removed one shows its picture with no refresh, from its own file: it
        // keeps its image's id. A photo added now gets a file of its own.
        Bitmap tile = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) shown(PhotoView.class).binding.image).getDrawable()).getBitmap();
        assertTrue("the camera's picture on its tile", Color.blue(tile.getPixel(tile.getWidth() / 2, tile.getHeight() / 2)) > 200);
        assertEquals(camera.key.placeId, left.placeId);
        pickPhoto();
        await("photo added after the restart", () -> network("Loft").getPhotos().size() == 2);
        assertTrue("a file of its own", !network("Loft").getPhotos().get(1).key.getFile().equals(left.getFile()));
        assertTrue("the camera's file kept", Color.blue(android.graphics.BitmapFactory.decodeFile(left.getFile().getPath()).getPixel(32, 24)) > 200);
    }

    /** Gallery tab, edit, add, "from the gallery": the picker hands back a room photo. */
    private void pickPhoto() throws Exception {
        tab(6011);
        awaitPage(GalleryPage.class);
        clickTag("edit");
        clickTag("add");
        clickText(0x7f110223);
        answerPicker();
    }

    /** The picker, opened for a result, hands back a room photo. */
    private void answerPicker() throws Exception {
        ShadowActivity activity = shadowOf((Activity) casa());
        ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
        File photo = new File(app.getCacheDir(), "room.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture(Color.rgb(200, 160, 90)).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
    }

    /** A 64 x 48 picture of one colour. */
    private static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Job 29: a schedule event at sunrise, setting a new scene, is added to the network's events
     * and synced to its unit; the network's place, which sun times need, is taken on the map from
     * the device's position.
     */
    @Test
    public void scheduleEventAtSunriseIsAdded() {
        StandInUnit u = pairedUnit();
        openNetworkOf(u);
        Network2 net = networkOf(u);
        int before = net.getEvents().size();
        addScene("Morning", 0);
        clickTag("done");
        await("scene stored", () -> scene(net, "Morning") != null);
        more();
        click(2131297112);
        awaitPage(ScheduleListPage.class);
        // a network without events shows the empty list's add button
        click(veldenia.ambi.R.id.empty_button);
        awaitPage(EventEditPage.class);
        click(2131296687);
        awaitPage(ScheduleEditPage.class);
        click(veldenia.ambi.R.id.schedule_time_mode_sunrise_button);
        // The network has no place yet: the sun time text opens its settings, whose location
        // row opens the map, which takes the device's position.
        phoneAt(47.37, 8.54);
        click(veldenia.ambi.R.id.sunrise_sunset_time_text);
        awaitPage(NetworkSettingsPage.class);
        placeNetworkAtThePhone();
        await("network placed", () -> net.latitude == 47.4 && net.longitude == 8.5);
        awaitPage(ScheduleEditPage.class);
        clickTag("done");
        awaitPage(EventEditPage.class);
        click(2131296670);
        awaitPage(ItemSelectPage.class);
        // The scene's row counts its units.
        assertNotNull(findText(app.getString(2131821968, scene(net, "Morning").getMemberUnits().size())));
        clickText("Morning");
        clickTag("done");
        awaitPage(EventEditPage.class);
        clickTag("done");
        await("event added", () -> net.getEvents().size() == before + 1);
        Controller event = (Controller) net.getEvents().get(net.getEvents().size() - 1);
        assertEquals(TimeType.TimeTypeSunrise, event.primaryLevel.timeType);
        await("event synced to the unit", () -> u.event(event.index) != null);
        assertEquals(TimeType.TimeTypeSunrise.ordinal(), u.event(event.index).timeType);
        assertEquals(scene(net, "Morning").sceneId, u.event(event.index).sceneIds[0]);
        // Edited from the list: its row opens the event, whose time row takes 6:40 instead of
        // sunrise; the new time reaches the unit.
        clickTag(event);
        awaitPage(EventEditPage.class);
        click(2131296687);
        pickTimeOfDay(6, 40);
        awaitPage(EventEditPage.class);
        clickTag("done");
        await("new time on the unit", () -> u.event(event.index) != null && u.event(event.index).timeType == 0
                && u.event(event.index).hour == 6 && u.event(event.index).minute == 40);
        assertTrue("the event is kept", net.getEvents().contains(event));
    }

    /**
     * Job 27: a new scene appears in the grid and a tap activates it. Its unit joins it on the
     * scene's photo, where the unit was placed on the network's room photo (photos need a cloud
     * network); the activation reaches the unit, and not the network's other unit.
     */
    @Test
    public void newSceneIsAddedToTheGridAndActivated() throws Exception {
        StandInUnit u = unit("C0:FF:EE:00:00:27", "Lamp 27"), other = unit("C0:FF:EE:00:00:28", "Lamp 28");
        Network2 loft = loftWith(u, other);
        openNetworkOf(u);
        pickPhoto();
        await("photo added", () -> loft.getPhotos().size() == 1);
        clickTag("done");
        touch(shown(PhotoView.class));
        awaitPage(PhotoViewModel.class);
        clickTag("edit");
        clickTag("add");
        awaitPage(CellListFragment.class);
        View row = findText(u.name);
        while (!(row instanceof UnitView)) {
            row = (View) row.getParent();
        }
        press(((UnitView) row).binding.image);
        clickTag("done");
        await("unit placed on the photo", () -> loft.getPhotos().get(0).copyControls().size() == 1);
        clickTag("done");
        openNewScene("Dinner", 0);
        tab(6011);
        awaitPage(GalleryPage2.class);
        tapBesideControls(shown(PhotoView.class));
        awaitPage(BigPhotoPage.class);
        touch(shown(CircleStrokeView.class));
        clickTag("back");
        awaitPage(GalleryPage2.class);
        clickTag("next");
        awaitPage(SceneEditPage.class);
        clickTag("done");
        await("scene stored with the unit", () -> scene(loft, "Dinner") != null && scene(loft, "Dinner").hasMember(unitIn(loft, u)));
        awaitPage(SceneGridPage.class);
        clickTag("done");
        assertEquals(0, u.level);
        // The save reaches the cloud a moment later and the grid is built again with the cloud's
        // answer: a finger on a tile while that happens is lost, as on a phone.
        await("the scene's save answered", () -> cloudScenes("Loft").contains("Dinner") && loft.exportDueTime == 0
                && loft.revision == ((Number) cloud.network("Loft").get("revision")).intValue());
        await("the scene's entry on the units", () -> u.configEntry(0x100 | scene(loft, "Dinner").sceneId) != null);
        run(500);
        touch(findText("Dinner"));
        await("scene active", () -> scene(loft, "Dinner").isActive());
        assertTrue("unit lit by the scene", u.level > 0);
        assertEquals("the unit outside the scene stays off", 0, other.level);
        // A finger drawn leftwards over the scene dims it: the unit follows the dimmer's level.
        int full = u.level;
        finger(tile("Dinner"), -70, null);
        await("scene dimmed on the unit", () -> u.level > 0 && u.level < full);
        assertEquals("the unit outside the scene stays off", 0, other.level);
        // A second scene with the unit (the members bar's all-on, then Next), dragged in edit mode
        // in front of the first: the grid and the cloud keep the new order.
        openNewScene("Supper", 0);
        barIcon(0);
        clickTag("next");
        awaitPage(SceneEditPage.class);
        clickTag("done");
        await("Supper stored with the unit", () -> scene(loft, "Supper") != null && scene(loft, "Supper").hasMember(unitIn(loft, u)));
        awaitPage(SceneGridPage.class);
        View supper = tile("Supper"), dinner = tile("Dinner");
        finger(supper, 60, () -> dropOn(supper, dinner));
        await("Supper in front", () -> scene(loft, "Supper").position < scene(loft, "Dinner").position);
        await("the cloud keeps the order", () -> cloudScenes("Loft").indexOf("Supper") >= 0
                && cloudScenes("Loft").indexOf("Supper") < cloudScenes("Loft").indexOf("Dinner"));
        // Held in edit mode, a scene offers its menu: Duplicate opens the copy's tabs, Next its
        // editor; done stores it beside the others.
        press(tile("Dinner"));
        touch(findText(app.getString(veldenia.ambi.R.string.scene_duplicate)));
        awaitPage(SceneTabsPage.class);
        clickTag("next");
        awaitPage(SceneEditPage.class);
        clickTag("done");
        await("the copy in the cloud", () -> cloudScenes("Loft").contains("Dinner 2"));
        assertTrue(scene(loft, "Dinner 2").hasMember(unitIn(loft, u)));
        // A tile's delete button takes the finger in edit mode: confirmed, the scene leaves the cloud.
        await("the copy's save answered", () -> loft.exportDueTime == 0
                && loft.revision == ((Number) cloud.network("Loft").get("revision")).intValue());
        run(500);
        // the delete button's word shows whole in the two-column grid's tile
        android.graphics.Rect seen = new android.graphics.Rect();
        View delete = ((SceneTileView) tile("Supper")).views.delete;
        assertTrue("the delete button shows whole", delete.getGlobalVisibleRect(seen) && seen.width() == delete.getWidth() && seen.height() == delete.getHeight());
        touch(delete);
        clickText(2131820677);
        await("Supper deleted in the cloud", () -> scene(loft, "Supper") == null && !cloudScenes("Loft").contains("Supper"));
        // The app is left for the home screen (its state saved) and closed while a scene's tabs
        // are open.
        awaitPage(SceneGridPage.class);
        touch(tile("Dinner 2"));
        awaitPage(SceneTabsPage.class);
        controller.pause().stop().saveInstanceState(new android.os.Bundle()).destroy();
    }

    /** The units' network opened, a new regular scene "Dinner" and each unit picked by a long press on its tile. */
    private Network2 dinnerPicking(StandInUnit... units) {
        Network2 loft = loftWith(units);
        openNetworkOf(units[0]);
        openNewScene("Dinner", 0);
        for (StandInUnit u : units) {
            press(unitTile(u.name).binding.image);
        }
        return loft;
    }

    /**
     * A cloud network "Loft" holding these units: made as a user makes one, then the app is closed
     * and opened again, and its home page's add-device row pairs the units into the one network of
     * their grade.
     */
    private Network2 loftWith(StandInUnit... units) {
        // The units are off until the app is opened again, so none answers the closed app's connector.
        for (StandInUnit u : units) {
            u.stop();
        }
        createNetwork("Loft");
        await("settings closed", () -> page(NetworkSettingsPage.class) == null);
        reopen();
        for (StandInUnit u : units) {
            u.start();
        }
        addFromHomePage("Loft", units);
        return pairedInto("Loft", units);
    }

    /** The network's scene of this name as the cloud keeps it. */
    private Map<String, Object> cloudScene(String network, String name) {
        for (Map<String, Object> s : (List<Map<String, Object>>) cloud.network(network).get("scenes")) {
            if (name.equals(s.get("name"))) {
                return s;
            }
        }
        return null;
    }

    /** The names of the network's scenes the cloud keeps, in their order (position). */
    private List<String> cloudScenes(String network) {
        List<Map<String, Object>> scenes = new ArrayList<>((List<Map<String, Object>>) cloud.network(network).get("scenes"));
        scenes.sort(Comparator.comparingDouble(s -> ((Number) s.get("position")).doubleValue()));
        List<String> names = new ArrayList<>();
        for (Map<String, Object> s : scenes) {
            names.add((String) s.get("name"));
        }
        return names;
    }

    /** The scene grid's tile that shows this name. */
    private View tile(String name) {
        View v = soon(() -> findText(name));
        while (!(v instanceof SceneTileView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps an icon of the scene members bar (0 all on, 1 all off). */
    private void barIcon(int index) {
        ToolbarView bar = shown(ToolbarView.class);
        tap(((ViewGroup) ((ViewGroup) bar.binding.primary).getChildAt(index)).getChildAt(0));
    }

    /** A finger drawn from the view's centre by dx (slightly down), held while whileDown runs. */
    private void finger(View v, float dx, Runnable whileDown) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + i, 0));
        }
        if (whileDown != null) {
            whileDown.run();
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + 10, 0));
        run(500);
    }

    /** The screen's part of a drag and drop the view started: it moves onto the target and drops. */
    private void dropOn(View dragged, View target) {
        int[] from = new int[2], to = new int[2];
        dragged.getLocationInWindow(from);
        target.getLocationInWindow(to);
        float x = to[0] + target.getWidth() / 2f, y = to[1] + target.getHeight() / 2f;
        View root = dragged.getRootView();
        root.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, from[0], from[1], 0, 0, 0, null, null, null, null, null, false));
        root.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_LOCATION, x, y, 0, 0, 0, null, null, null, null, null, false));
        root.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DROP, x, y, 0, 0, 0, null, null, null, null, null, false));
        root.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_ENDED, x, y, 0, 0, 0, null, null, null, null, null, true));
        idle();
    }

    /** A finger tap on the photo a quarter in from its top left corner, clear of the unit placed at its centre. */
    private void tapBesideControls(View photo) {
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        float x = at[0] + photo.getWidth() / 4f, y = at[1] + photo.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        photo.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        run(100);
        photo.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        run(500);
    }

    /** The first shown view of this class, from the newest window down, once one shows. */
    private <T extends View> T shown(Class<T> type) {
        View[] found = new View[1];
        await(type.getSimpleName() + " shown", () -> {
            List<View> roots = windows();
            for (int i = roots.size() - 1; i >= 0; i--) {
                T v = shownIn(roots.get(i), type);
                if (v != null) {
                    found[0] = v;
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    private static <T extends View> T shownIn(View v, Class<T> type) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = shownIn(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
