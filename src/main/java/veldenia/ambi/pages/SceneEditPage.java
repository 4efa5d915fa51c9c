/*
 * Edits one scene held in sceneHolder.primary on a single scrolling page whose sections depend on
 * the scene's type: ordered steps for animation scenes, time-based conditions with their scene
 * lists for conditional scenes, and circadian and daylight rows for the other types.
 * createChildView builds and wraps the layout, and onPrepareStart wires listeners and fills the
 * rows. Nearly every row, button and popup option reports to this page's onClick, onLongClick,
 * onTouch or onCheckedChanged, which route on view id or on the view's tag. Each edit is written
 * straight into the primary scene; the "done" action passes it to
 * sceneHolder.secondary.addOrUpdate, while "close" only pops the back stack. sceneGroup supplies
 * photos, circadian profiles, candidate scenes and the protocol version that decides whether step
 * levels are shown.
 */
package veldenia.ambi.pages;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.contract.ActivityResultContract;




import model.Network2;
import app.model.SiteGroup;
import app.model.Scene;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import veldenia.ambi.core.view.RoundedImageView;
import veldenia.ambi.core.view.ToolbarView;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.scenes.renderer.RoundSceneRenderer;
import veldenia.ambi.ui.main.scenes.renderer.SquareSceneRenderer;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.VisualMediaType;
import app.core.DelegatingHolder;
import app.dispatch.TaskDispatcher;
import app.ui.handlers.ResultCallback;
import app.log.DeviceLog;
import app.log.DisplayUtils;
import app.model.CircadianProfile;
import app.model.DateTimeSchedule;
import app.model.DateType;
import app.model.Displayable;
import app.model.FixtureControl;
import app.model.RoomPhoto;
import app.model.SceneCondition;
import app.model.SceneRef;
import app.model.SceneRefWrapper;
import app.model.SceneType;
import app.model.TimeType;
import app.recyclerview.RendererAdapter;
import swipe.TaggedWrapper;
import app.ui.listeners2.SceneItemFactory;
import app.ui.listeners2.Shape;
import tasks.ActionFilter;

public class SceneEditPage extends BaseScreenFragment implements View.OnTouchListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener, Refreshable {
    /**
     * Row last long-pressed in onLongClick, with its tag still on it; the delete option in onClick
     * reads that tag to decide what to remove.
     */
    public View selectedView;
    public TextInputEditText nameEdit;
    /**
     * primary is the scene being edited and secondary is the scene whose addOrUpdate receives it
     * on "done".
     */
    public DelegatingHolder sceneHolder;
    /**
     * When set, candidate scenes come from its collectScenes(true) instead of sceneGroup, and the
     * section shown only for regular scenes stays hidden.
     */
    public SiteGroup sceneList;
    /**
     * May be null; then the image button is hidden, applyImage does nothing, no circadian profile
     * is looked up, and step levels are treated as supported.
     */
    public Network2 sceneGroup;
    public File imageFile;
    public androidx.activity.result.ActivityResultLauncher cameraLauncher;
    public androidx.activity.result.ActivityResultLauncher galleryLauncher;
    /**
     * Set by onPrepareStart for animation scenes with steps and for conditional scenes, and null
     * for an animation with no steps; rows and drop targets get it as their drag listener.
     */
    public ReorderDragListener dragListener;
    public RoundedImageView imageView;
    public TextView imagePlaceholder;
    public RendererAdapter adapter;
    /**
     * Flipped by each click on the label that can show scene ids.
     */
    public boolean toggled;
    /**
     * Maps each Shape to the factory that refreshAdapter uses to fill the list; a shape missing
     * here makes the list empty.
     */
    public final Map rendererByType = Stream.of(
            new AbstractMap.SimpleImmutableEntry<>(Shape.ROUND, new SceneItemFactory(0)),
            new AbstractMap.SimpleImmutableEntry<>(Shape.SQUARE, new SceneItemFactory(1))
    ).collect(Collectors.toMap(AbstractMap.SimpleImmutableEntry::getKey, AbstractMap.SimpleImmutableEntry::getValue));

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Only a press-down (action 0) on the drag handle that createSceneItem shows on each row
        // can start a reorder.
        if (view.getId() == 2131297457 && event.getAction() == 0) {
            ReorderDragListener dragListener = this.dragListener;
            // With a single item there is nothing to reorder, so no drag starts.
            if (dragListener != null && dragListener.getItems().size() > 1) {
                // climb up to the view that carries the draggable item
                while (view != null && !(view.getTag() instanceof Displayable)) {
                    view = (View) view.getParent();
                }
                // view is null when no ancestor carries a Displayable tag; then the touch is
                // ignored.
                if (view != null) {
                    this.dragListener.startDragFor(view);
                }
            }
        }

        // Returning false leaves the touch unconsumed, so the view's other handling still runs.
        return false;
    }

    @Override
    public final void onSceneChanged(Scene scene) {
        // Events about other scenes are ignored; only the scene being edited triggers a rebuild of
        // the list.
        if (Objects.equals((Scene) this.sceneHolder.primary, scene)) {
            this.refreshAdapter();
        }

    }

    @Override
    public final View createChildView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        DeviceLog.debug(this + "onCreateView");
        View view = inflater.inflate(2131493089, group, false);
        // 0 is View.VISIBLE and 8 is View.GONE; this section shows only for animation scenes.
        view.findViewById(2131297465).setVisibility(((Scene) this.sceneHolder.primary).getSceneType() == SceneType.SceneTypeAnimation ? 0 : 8);
        // Shown only for conditional scenes.
        view.findViewById(2131297471).setVisibility(((Scene) this.sceneHolder.primary).getSceneType() == SceneType.SceneTypeConditional ? 0 : 8);
        // Shown only for a regular scene with no sceneList; any other type, or a set sceneList,
        // hides it.
        view.findViewById(2131297490).setVisibility(((Scene) this.sceneHolder.primary).getSceneType() != SceneType.SceneTypeRegular || this.sceneList != null ? 8 : 0);
        // getContentView depends on this wrapper: it takes child 0 of the scroll view as the page
        // content.
        NestedScrollView scrollView = new NestedScrollView((Casa) this.requireActivity(), null);
        scrollView.addView(view);
        // Stretches the content to the full height even when it is shorter than the screen.
        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    public final void onPause() {
        // Pairs with the domain call in onResume so the page is removed from the domain while
        // paused.
        super.onPause();
        ((Casa) this.requireActivity()).domain.removeListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ((Casa) this.requireActivity()).domain.dispatchEvent(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Hides the soft keyboard that the name field may have left open when the page goes away.
        UiUtils.hideKeyboard(this.getContentView(), (Casa) this.requireActivity(), this.parentScreen);
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar actionBar = this.obtainToolbarController();
        if (actionBar != null) {
            // The title comes from the holder and the group; onClick calls this method again after
            // removing a step so the title is rebuilt.
            actionBar.setTitle(this.sceneHolder.describeWithCount(this.sceneGroup));
            // The trailing button carries the tag "done", which onClick matches to save the scene
            // and leave.
            actionBar.showTrailingText(UiUtils.getString((Casa) this.requireActivity(), 2131820659), "done", null, this, Boolean.TRUE);
        }

        ToolbarView toolbar = this.findToolbarView();
        if (toolbar != null) {
            // The shared toolbar is hidden and emptied while this page uses the action bar above.
            toolbar.setVisibility(View.GONE);
            toolbar.clearButtons();
        }

    }

    /**
     * Builds one row for a step or a condition's scene. The row is tagged with the ref so clicks,
     * long presses, deletes and drag handling can find it, and the row's value text is set by
     * updateValueText.
     */
    public final View createSceneItem(Casa casa, SceneRef ref) {
        View view = casa.getLayoutInflater().inflate(2131493084, null);
        view.setTag(ref);
        ImageView icon = (ImageView) view.findViewById(2131297455);
        TextView nameText = (TextView) view.findViewById(2131297456);
        icon.setImageBitmap(ref.getIcon());
        nameText.setText(ref.name());
        GradientDrawable drawable;
        // A ref without a resolved scene gets dimmed text, and its icon is either faded with a
        // cleared background or hidden, depending on DisplayUtils.isLegacy().
        if (ref.scene == null) {
            nameText.setTextColor(UiUtils.dimmedTextColor);
            if (DisplayUtils.isLegacy()) {
                icon.setAlpha(0.5F);
                // mutate() gives this icon its own copy of the background, so recoloring it does
                // not change rows that share the same drawable.
                drawable = (GradientDrawable) icon.getBackground().mutate();
                drawable.setColor(0);
                drawable.setStroke(0, casa.getResources().getColor(2131099828, null));
                casa.ui.updateViewTint(icon, false, false);
            } else {
                icon.setVisibility(View.GONE);
            }
        } else {
            drawable = (GradientDrawable) icon.getBackground().mutate();
            // The background fill takes the scene's kind as its color, with a 1-pixel stroke.
            drawable.setColor(ref.scene.getKind());
            drawable.setStroke(1, casa.getResources().getColor(2131099828, null));
        }

        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view.setOnDragListener(this.dragListener);
        // One view is hidden and the drag handle shown; onTouch starts a drag only from that
        // handle.
        view.findViewById(2131297452).setVisibility(View.GONE);
        View handle = view.findViewById(2131297457);
        handle.setVisibility(View.VISIBLE);
        handle.setOnTouchListener(this);
        TextView valueText = (TextView) view.findViewById(2131297453);
        valueText.setVisibility(View.VISIBLE);
        this.updateValueText(ref, valueText);
        return view;
    }

    /**
     * Writes a step's value text. The default is the formatted duration, or "∅" when the duration
     * is zero or less. For a ref with a scene, ref.sceneType.ordinal() picks the form: ordinal 2
     * replaces it with the level as a percent, ordinal 1 puts the percent in front of the
     * duration, and other ordinals keep the duration alone.
     */
    public final void updateValueText(SceneRef ref, TextView view) {
        // Null ref or view leaves the text unchanged.
        if (ref != null && view != null) {
            int duration = ref.duration;
            String text;
            if (duration > 0) {
                text = UiUtils.formatDuration(null, duration);
            } else {
                text = "∅";
            }

            if (ref.scene != null) {
                int ordinal = ref.sceneType.ordinal();
                if (ordinal != 1) {
                    if (ordinal == 2) {
                        // level is a fraction: 0.42 gives Math.round(42.0) = 42, shown as "42%".
                        text = Math.round(ref.level * 100.0F) + "%";
                    }
                } else {
                    Network2 sceneGroup = this.sceneGroup;
                    // Levels in front of the duration need sceneGroup to be null or on protocol
                    // version 5 or above; below that only the duration is shown. The same test in
                    // onClick decides whether the step picker gets the ref.
                    if (sceneGroup == null || sceneGroup.protocolVersion >= 5) {
                        // Example: level 0.42 with a positive duration gives "42% ~ " followed by
                        // the formatted duration.
                        text = Math.round(ref.level * 100.0F) + "% ~ " + text;
                    }
                }
            }

            view.setText(text);
        }

    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // Three toggles are told apart by id; each writes straight into the edited scene.
        if (button.getId() == 2131297491) {
            ((Scene) this.sceneHolder.primary).setFlagA(checked);
            // The toggle's grandparent is the section that holds the rows to show or hide.
            View section = (View) button.getParent().getParent();
            // Same visibility rule as onPrepareStart: the rows are shown only while isFlagH() is
            // false, and it is read after the new value is stored.
            MorePage.setSiblingsVisible(0, section.findViewById(2131297495), !((Scene) this.sceneHolder.primary).isFlagH());
        } else if (button.getId() == 2131297485) {
            ((Scene) this.sceneHolder.primary).hidden = checked;
        } else if (button.getId() == 2131297494) {
            ((Scene) this.sceneHolder.primary).setFlagB(checked);
        }

    }

    /**
     * Rebuilds a condition's scene rows. It acts only on a group tagged with a SceneCondition and
     * leaves any other group untouched.
     */
    public final void populateItems(Casa casa, ViewGroup group) {
        if (group != null) {
            Object tag = group.getTag();
            if (tag instanceof SceneCondition) {
                ArrayList refs = ((SceneCondition) tag).getSceneRefs();
                // Old rows are removed first, so calling it again after an edit gives no
                // duplicates.
                group.removeAllViews();
                for (SceneRef ref : (ArrayList<SceneRef>) refs) {
                    group.addView(this.createSceneItem(casa, ref));
                }
            }

        }
    }

    /**
     * Rebuilds all condition cards from the edited scene; a null condition list is treated as
     * empty. The card and each clickable part inside it are tagged with the condition so onClick,
     * onLongClick and the drag listener can get it back from the view.
     */
    public final void populateConditions(ViewGroup group) {
        Scene scene = (Scene) this.sceneHolder.primary;
        List conditions;
        if (scene.getSceneConditions() != null) {
            conditions = scene.getSceneConditions();
        } else {
            conditions = Collections.emptyList();
        }

        group.removeAllViews();
        if (conditions != null) {
            for (SceneCondition condition : (List<SceneCondition>) conditions) {
                View view = ((Casa) this.requireActivity()).getLayoutInflater().inflate(2131493088, null);
                view.setTag(condition);
                View timeView = view.findViewById(2131297479);
                timeView.setOnClickListener(this);
                // Long-pressing the time part selects the condition for deletion; its parent's
                // parent is later rebuilt as the list.
                timeView.setOnLongClickListener(this);
                timeView.setTag(condition);
                bindLabels(timeView);
                View thresholdView = view.findViewById(2131297475);
                thresholdView.setOnClickListener(this);
                thresholdView.setTag(condition);
                // Reads the condition back from the tag just set, so it is the same object.
                SceneCondition tag = (SceneCondition) thresholdView.getTag();
                ((TextView) thresholdView.findViewById(2131297477)).setText(UiUtils.formatDuration(null, tag.threshold));
                // The scene rows of this condition go into this layout, tagged with the condition,
                // which is what populateItems needs.
                LinearLayout layout = (LinearLayout) view.findViewById(2131297478);
                layout.setTag(condition);
                this.populateItems((Casa) this.requireActivity(), layout);
                View addView = view.findViewById(2131297473);
                addView.setTag(condition);
                addView.setOnClickListener(this);
                View dropView = view.findViewById(2131297474);
                dropView.setOnDragListener(this.dragListener);
                // The drop target carries the condition's rootGroup rather than the condition, for
                // the drag listener.
                dropView.setTag(condition.rootGroup);
                group.addView(view);
            }

        }
    }

    /**
     * Stores a picked bitmap as the scene's image. It has no effect without sceneGroup. A new
     * RoomPhoto is added to the group, the old image is deleted and replaced, and the photo's
     * roomCode is written into the scene's parameters under "image".
     */
    public final void applyImage(Bitmap bitmap) {
        Network2 sceneGroup = this.sceneGroup;
        if (sceneGroup != null) {
            RoomPhoto photo = sceneGroup.createRoomPhoto();
            photo.setPhoto(bitmap);
            this.sceneGroup.addRoomPhoto(photo, true);
            Scene scene = (Scene) this.sceneHolder.primary;
            RoomPhoto oldImage = scene.image;
            // When the group hands back the same photo, nothing is deleted or replaced.
            if (photo != oldImage) {
                if (oldImage != null) {
                    oldImage.delete2();
                }

                scene.image = photo;
                photo.place = scene.network;
            }

            String roomCode = photo.roomCode;
            Scene primary = (Scene) this.sceneHolder.primary;
            // Parameters are created on first use so putJson always has an object.
            if (primary.parameters == null) {
                primary.parameters = new JSONObject();
            }

            UiUtils.putJson(primary.parameters, "image", roomCode);
            this.refreshImage();
        }

    }

    /**
     * Shows either the image or the placeholder text, never both. It needs imageView and
     * imagePlaceholder, which onPrepareStart assigns together; before that imageView is null and
     * nothing happens.
     */
    public final void refreshImage() {
        RoundedImageView imageView = this.imageView;
        if (imageView != null) {
            RoomPhoto image = ((Scene) this.sceneHolder.primary).image;
            if (image != null) {
                imageView.setImageBitmap(image.getPlaceholder());
                this.imagePlaceholder.setVisibility(View.GONE);
                this.imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
                this.imagePlaceholder.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * The view must be tagged with a SceneCondition; its schedule fills the two labels with a
     * description and a time text.
     */
    public static void bindLabels(View view) {
        DateTimeSchedule schedule = ((SceneCondition) view.getTag()).operator;
        ((TextView) view.findViewById(2131297480)).setText(schedule.describe());
        ((TextView) view.findViewById(2131297481)).setText(schedule.timeText());
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(null);
        // Result launchers are registered here because registerForActivityResult has to run before
        // the fragment starts; each callback gets a mode number telling its result apart.
        this.galleryLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PhotoPickerCallback(this, 1));
        this.cameraLauncher = this.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new PhotoPickerCallback(this, 2));
    }

    @Override
    public final void onPrepareStart() {
        View view = this.getContentView();
        if (view != null) {
            if (((Scene) this.sceneHolder.primary).getSceneType() == SceneType.SceneTypeAnimation) {
                // For animation scenes, getConditions() returns the ordered steps as SceneRefs.
                List refs = ((Scene) this.sceneHolder.primary).getConditions();
                LinearLayout layout = (LinearLayout) view.findViewById(2131297497);
                if (refs.isEmpty()) {
                    // With no steps there is nothing to drag, so the listener is cleared and the
                    // list and its companion view are hidden.
                    this.dragListener = null;
                    layout.setVisibility(View.GONE);
                    view.findViewById(2131297498).setVisibility(View.GONE);
                } else {
                    // The mode given to PageListHelper differs between animation steps and
                    // conditional rows.
                    this.dragListener = new PageListHelper(this, 0);
                    layout.removeAllViews();
                    for (SceneRef ref : (List<SceneRef>) refs) {
                        layout.addView(this.createSceneItem((Casa) this.requireActivity(), ref));
                    }
                }

                TextView addButton = (TextView) view.findViewById(2131297463);
                TextView durationButton = (TextView) view.findViewById(2131297464);
                addButton.setOnClickListener(this);
                durationButton.setOnClickListener(this);
                ((Casa) this.requireActivity()).ui.applyTintToAll(new View[]{addButton, durationButton}, true, false);
                ToggleButton toggle = (ToggleButton) view.findViewById(2131297491);
                toggle.setChecked(((Scene) this.sceneHolder.primary).isFlagH());
                toggle.setOnCheckedChangeListener(this);
                toggle = (ToggleButton) view.findViewById(2131297494);
                toggle.setChecked(((Scene) this.sceneHolder.primary).isFlagG());
                toggle.setOnCheckedChangeListener(this);
                // The rows next to this view are shown only while flag H is off, as in
                // onCheckedChanged.
                MorePage.setSiblingsVisible(0, view.findViewById(2131297495), !((Scene) this.sceneHolder.primary).isFlagH());
            } else if (((Scene) this.sceneHolder.primary).getSceneType() == SceneType.SceneTypeConditional) {
                LinearLayout layout = (LinearLayout) view.findViewById(2131297478);
                view.findViewById(2131297472).setOnClickListener(this);
                this.dragListener = new PageListHelper(this, 1);
                this.populateConditions(layout);
            } else {
                LinearLayout circadianRow = (LinearLayout) view.findViewById(2131297466);
                circadianRow.setOnClickListener(this);
                LinearLayout daylightRow = (LinearLayout) view.findViewById(2131297482);
                daylightRow.setOnClickListener(this);
                Network2 sceneGroup = this.sceneGroup;
                CircadianProfile profile;
                if (sceneGroup != null) {
                    // The profile is looked up by the scene's getSubCount(); without a group or a
                    // match, a fixed string is shown instead.
                    profile = sceneGroup.findCircadianProfile(((Scene) this.sceneHolder.primary).getSubCount());
                } else {
                    profile = null;
                }

                String profileName = profile != null ? profile.name : UiUtils.getString((Casa) this.requireActivity(), 2131820736);
                ((TextView) circadianRow.findViewById(2131297467)).setText(profileName);
                ((TextView) daylightRow.findViewById(2131297483)).setText(DaylightSettingsPage.daylightModeName((Casa) this.requireActivity(), ((Scene) this.sceneHolder.primary).getDimmer()));
            }

            view.setBackgroundColor(((Casa) this.requireActivity()).getResources().getColor(2131099826, null));
            this.nameEdit = (TextInputEditText) view.findViewById(2131297488);
            this.nameEdit.setText(((Scene) this.sceneHolder.primary).name);
            this.nameEdit.setOnEditorActionListener(this);
            // The page is both the editor-action handler and the text watcher, so the name is
            // stored on every change.
            this.nameEdit.addTextChangedListener(this);
            view.findViewById(2131297489).setOnClickListener(this);
            View imageButton = view.findViewById(2131297447);
            imageButton.setOnClickListener(this);
            // No group means nowhere to keep a photo, so the image button is hidden.
            imageButton.setVisibility(this.sceneGroup == null ? 8 : 0);
            this.imageView = (RoundedImageView) view.findViewById(2131297449);
            this.imagePlaceholder = (TextView) view.findViewById(2131297446);
            this.refreshImage();
            ToggleButton hiddenToggle = (ToggleButton) view.findViewById(2131297485);
            hiddenToggle.setChecked(((Scene) this.sceneHolder.primary).hidden);
            hiddenToggle.setOnCheckedChangeListener(this);
            ViewGroup section = (ViewGroup) view.findViewById(2131297469).getParent();
            // The section is swapped only while it is visible, so a repeated call finds it GONE
            // and inserts no second control.
            if (section.getVisibility() != 8) {
                // replace the section and its following sibling by an rgb color control
                ViewGroup container = (ViewGroup) section.getParent();
                // Example: the section at index 3 and its sibling at 4 are hidden; the control is
                // then put at 3 and pushes the section to 4.
                int index = container.indexOfChild(section);
                container.getChildAt(index + 1).setVisibility(View.GONE);
                section.setVisibility(View.GONE);

                try {
                    // A fixed JSON of type "rgb" builds the control that is placed in the page.
                    JSONObject object = new JSONObject("{\"type\":\"rgb\"}");
                    FixtureControl control = FixtureControl.fromJson((Casa) this.requireActivity(), object);
                    // The third entry of getIconResIds() is used as the control's layout.
                    ViewGroup controlView = (ViewGroup) ((Casa) this.requireActivity()).getLayoutInflater().inflate(control.getIconResIds()[2], null);
                    controlView.setBackgroundColor(((Casa) this.requireActivity()).getResources().getColor(2131099705, null));
                    // Constructed only to bind the control to the edited scene; the reference is not
                    // kept.
                    new ColorWheelView(controlView, (Scene) this.sceneHolder.primary, (Casa) this.requireActivity(), control);
                    if (!DisplayUtils.isSpecialDevice()) {
                        // On a device that isDpecialDevice() reports true, the section stays
                        // hidden and nothing takes its place.
                        container.addView(controlView, index);
                    }
                } catch (Exception e) {
                    // continue without the color control
                }
            }

            RecyclerView recyclerView = (RecyclerView) view.findViewById(2131297487);
            TaggedWrapper wrapper = new TaggedWrapper(9);
            Iterator iterator = Arrays.asList(new Class[]{RoundSceneRenderer.class, SquareSceneRenderer.class}).iterator();

            while (iterator.hasNext()) {
                Class rendererClass = (Class) iterator.next();
                wrapper.registerRenderer(rendererClass);
            }

            MultiHolder registry = wrapper.createRendererRegistry();
            recyclerView.setAdapter(this.adapter = new RendererAdapter(registry));
            // Without an item animator, resubmitted lists change without animation.
            recyclerView.setItemAnimator(null);
            this.refreshAdapter();
        }
    }

    /**
     * Gives the default for a new step's duration: the last step's duration, or 60 when the scene
     * has no steps.
     */
    public final int getLastDuration() {
        List refs = ((Scene) this.sceneHolder.primary).getConditions();
        int duration = 60;
        if (refs != null && !refs.isEmpty()) {
            duration = ((SceneRef) refs.get(refs.size() - 1)).duration;
        }

        return duration;
    }

    /**
     * Returns the inflated page inside the scroll view from createChildView, or null when the
     * fragment has no view.
     */
    public final View getContentView() {
        NestedScrollView scrollView = (NestedScrollView) this.getView();
        View view;
        if (scrollView == null) {
            view = null;
        } else {
            view = scrollView.getChildAt(0);
        }

        return view;
    }

    @Override
    public final void onClick(View v) {
        if (v.getTag() == "close") {
            ((Casa) this.requireActivity()).getSupportFragmentManager().popBackStack();
        } else if (v.getTag() == "done") {
            Scene scene = (Scene) this.sceneHolder.primary;
            // The default name is updated before the scene is handed to secondary.addOrUpdate and
            // the page is closed.
            scene.updateDefaultName(false);
            ((Scene) this.sceneHolder.secondary).addOrUpdate(scene);
            ((Casa) this.requireActivity()).getSupportFragmentManager().popBackStack();
        } else {
            TextInputEditText nameEdit = this.nameEdit;
            // Any click other than on the name field ends the edit and hides the keyboard before
            // it is handled.
            if (v != nameEdit) {
                nameEdit.clearFocus();
                UiUtils.hideKeyboard(this.getContentView(), (Casa) this.requireActivity(), this.parentScreen);
            }

            if (v.getId() == 2131297447) {
                AnchoredPopupFragment popup = AnchoredPopupFragment.create((Casa) this.requireActivity(), null);
                // The camera option is offered only when the device reports a camera; the remove
                // option only when the scene has an image.
                if (((Casa) this.requireActivity()).getPackageManager().hasSystemFeature("android.hardware.camera")) {
                    popup.addOption((Casa) this.requireActivity(), 2131821502, this);
                }

                popup.addOption((Casa) this.requireActivity(), 2131821503, this);
                if (((Scene) this.sceneHolder.primary).image != null) {
                    popup.addOption((Casa) this.requireActivity(), 2131821457, this);
                }

                popup.showAnchored((Casa) this.requireActivity(), "SceneIcon", v, new ActionFilter(24));
            } else if (v.getId() == 2131821503) {
                androidx.activity.result.ActivityResultLauncher launcher = this.cameraLauncher;
                // The picker is limited to images.
                ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType = ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE;
                androidx.activity.result.PickVisualMediaRequest request = new androidx.activity.result.PickVisualMediaRequest.Builder().setMediaType(mediaType).build();
                launcher.launch(request);
            } else if (v.getId() == 2131821502) {
                ((Casa) this.requireActivity()).requestAppPermissions(new ActionCallback2(8, this), new String[]{"android.permission.CAMERA"});
            } else if (v.getId() == 2131821457) {
                Scene scene = (Scene) this.sceneHolder.primary;
                RoomPhoto image = scene.image;
                if (image != null) {
                    image.delete2();
                    scene.image = null;
                }

                this.refreshImage();
            } else if (v.getId() == 2131820652) {
                // The delete option from onLongClick acts on the remembered row, and what it
                // removes depends on that row's tag.
                if (this.selectedView != null) {
                    Object tag = this.selectedView.getTag();
                    if (tag instanceof SceneRef) {
                        SceneRef ref = (SceneRef) tag;
                        SceneType type = ref.sceneType;
                        if (type == SceneType.SceneTypeAnimation) {
                            ((Scene) this.sceneHolder.primary).removeStep(ref);
                            View content = this.getContentView();
                            LinearLayout layout = null;
                            if (content != null) {
                                layout = (LinearLayout) content.findViewById(2131297497);
                            }

                            View selected = this.selectedView;
                            // After the row is removed, an empty step list is hidden along with
                            // its companion view, as in onPrepareStart.
                            if (selected != null && layout != null) {
                                layout.removeView(selected);
                                if (layout.getChildCount() == 0) {
                                    layout.setVisibility(View.GONE);
                                    content.findViewById(2131297498).setVisibility(View.GONE);
                                }
                            }

                            // Rebuilding the toolbar updates the title, whose count comes from the
                            // scene.
                            this.setupToolbarButtons();
                        } else if (type == SceneType.SceneTypeConditional) {
                            ViewGroup parent = (ViewGroup) this.selectedView.getParent();
                            // A condition's scene row sits in the layout tagged with its condition
                            // by populateConditions.
                            SceneCondition condition = (SceneCondition) parent.getTag();
                            ArrayList refs = condition.getSceneRefs();
                            refs.remove(ref);
                            // The list is modified and then written back with setConditions before
                            // the rows are rebuilt.
                            condition.setConditions(refs);
                            this.populateItems((Casa) this.requireActivity(), parent);
                        }
                    } else if (tag instanceof SceneCondition) {
                        SceneCondition condition = (SceneCondition) tag;
                        ((Scene) this.sceneHolder.primary).removeCondition(condition);
                        // The long-pressed part sits two levels under the conditions list, which
                        // is rebuilt as a whole.
                        this.populateConditions((ViewGroup) this.selectedView.getParent().getParent());
                    }
                }
            } else if (v.getId() == 2131297463) {
                ItemSelectPage page = (ItemSelectPage) UI.openPage((Casa) this.requireActivity(), "SceneSelectPage", ItemSelectPage.class, true, true, this.parentScreen, null, null);
                SiteGroup sceneList = this.sceneList;
                List scenes;
                if (sceneList != null) {
                    ArrayList regularScenes = new ArrayList<>();
                    scenes = regularScenes;
                    // Only regular scenes can be picked as steps from sceneList; without
                    // sceneList, every scene of sceneGroup is offered.
                    for (Scene scene : (ArrayList<Scene>) sceneList.collectScenes(true)) {
                        if (scene.getSceneType() == SceneType.SceneTypeRegular) {
                            regularScenes.add(scene);
                        }
                    }
                } else {
                    scenes = this.sceneGroup.getScenes();
                }

                PhotoPickerCallback callback = new PhotoPickerCallback(this, 4);
                page.setItems((ArrayList) scenes, null, 1, callback);
            } else if (v.getId() == 2131297464) {
                ((DurationEditPage) UI.openPage((Casa) this.requireActivity(), "IntervalPickerPage", DurationEditPage.class, true, true, this.parentScreen, null, null))
                        .setup(3, UiUtils.getString((Casa) this.requireActivity(), 2131822334), 0, 46799, this.getLastDuration(), true, null,
                        new PhotoPickerCallback(this, 5));
            } else if (v.getTag() instanceof SceneRef) {
                SceneRef ref = (SceneRef) v.getTag();
                SceneType type = ref.sceneType;
                if (type == SceneType.SceneTypeAnimation) {
                    DurationEditPage page = (DurationEditPage) UI.openPage((Casa) this.requireActivity(), "IntervalPickerPage", DurationEditPage.class, true, true, this.parentScreen, null, null);
                    String title = ref.scene != null ? UiUtils.getString((Casa) this.requireActivity(), 2131822310)
                            : UiUtils.getString((Casa) this.requireActivity(), 2131822334);
                    int duration = ref.duration;
                    Network2 sceneGroup = this.sceneGroup;
                    // The ref is passed only when a level can be shown: a null sceneGroup or
                    // protocol 5 and above, and a resolved scene. Otherwise the picker gets null.
                    page.setup(3, title, 0, 46799, duration, false, sceneGroup != null && sceneGroup.protocolVersion < 5 || ref.scene == null ? null : ref,
                            new TaskDispatcher(this, ref, v, 10));
                } else if (type == SceneType.SceneTypeConditional) {
                    SceneRefWrapper wrapper = new SceneRefWrapper(ref);
                    ((Casa) this.requireActivity()).ui.showControls(wrapper, 1, new ResultCallback(this, ref, v, 10));
                }
            } else if (v.getId() == 2131297479) {
                SceneCondition condition = (SceneCondition) v.getTag();
                ((ScheduleEditPage) UI.openPage((Casa) this.requireActivity(), "TimePage", ScheduleEditPage.class, true, true, this.parentScreen, null, null))
                        .setup((Casa) this.requireActivity(), condition.operator, UiUtils.getString((Casa) this.requireActivity(), 2131822154), new DeviceItemHolderListener(condition, v), 3);
            } else if (v.getId() == 2131297475) {
                SceneCondition condition = (SceneCondition) v.getTag();
                ((DurationEditPage) UI.openPage((Casa) this.requireActivity(), "IntervalPickerPage", DurationEditPage.class, true, true, this.parentScreen, null, null))
                        .setup(1, UiUtils.getString((Casa) this.requireActivity(), 2131822310), 1, 3659, condition.threshold, false, null,
                        new DeviceItemHolderListener(condition, v));
            } else if (v.getId() == 2131297473) {
                SceneCondition condition = (SceneCondition) v.getTag();
                ItemSelectPage page = (ItemSelectPage) UI.openPage((Casa) this.requireActivity(), "SceneSelectPage", ItemSelectPage.class, true, true, this.parentScreen, null, null);
                SiteGroup sceneList = this.sceneList;
                ArrayList scenes;
                if (sceneList != null) {
                    scenes = new ArrayList<>();
                    for (Scene scene : (ArrayList<Scene>) sceneList.collectScenes(true)) {
                        if (scene.getSceneType() == SceneType.SceneTypeRegular || scene.getSceneType() == SceneType.SceneTypeAnimation) {
                            scenes.add(scene);
                        }
                    }
                } else {
                    Network2 sceneGroup = this.sceneGroup;
                    scenes = new ArrayList<>();
                    for (Scene scene : sceneGroup.getScenes()) {
                        // Regular and animation scenes are accepted; from sceneGroup, only those
                        // whose siteSceneId is 0.
                        if ((scene.getSceneType() == SceneType.SceneTypeRegular || scene.getSceneType() == SceneType.SceneTypeAnimation) && scene.siteSceneId == 0) {
                            scenes.add(scene);
                        }
                    }
                }

                page.setItems(scenes, null, 1, new TaskDispatcher(this, condition, v, 11));
            } else if (v.getId() == 2131297472) {
                // A new condition starts on every weekday at 8:00 in hour-minute form, is added to
                // the scene and is drawn by rebuilding the list.
                SceneCondition condition = new SceneCondition((Casa) this.requireActivity());
                DateTimeSchedule schedule = condition.operator;
                schedule.dateType = DateType.DateTypeWeekdays;
                schedule.weekdays = DateTimeSchedule.MAX_WEEKDAYS;
                schedule.hour = 8;
                schedule.timeType = TimeType.TimeTypeHourMinute;
                schedule.minute = 0;
                ((Scene) this.sceneHolder.primary).addCondition(condition);
                this.populateConditions((ViewGroup) ((View) v.getParent()).findViewById(2131297478));
            } else if (v.getId() == 2131297466) {
                // The circadian page opens only when no upgrade prompt is shown, meaning
                // showNetworkUpgradeIfNeeded returned false.
                if (!UI.showNetworkUpgradeIfNeeded((Casa) this.requireActivity(), this.sceneGroup, this, v, 5)) {
                    CircadianProfilePage page = (CircadianProfilePage) UI.openPage((Casa) this.requireActivity(), "SceneCircadianSettings", CircadianProfilePage.class, true, true, this, null, null);
                    DelegatingHolder sceneHolder = this.sceneHolder;
                    Network2 sceneGroup = this.sceneGroup;
                    page.sceneHolder = sceneHolder;
                    page.profileScene = sceneGroup;
                }
            } else if (v.getId() == 2131297482) {
                // Same upgrade check as the circadian row, with a different value passed.
                if (!UI.showNetworkUpgradeIfNeeded((Casa) this.requireActivity(), this.sceneGroup, this, v, 4)) {
                    DaylightSettingsPage page = (DaylightSettingsPage) UI.openPage((Casa) this.requireActivity(), "SceneDaylightSettings", DaylightSettingsPage.class, true, true, this, null, null);
                    DelegatingHolder sceneHolder = this.sceneHolder;
                    Network2 sceneGroup = this.sceneGroup;
                    page.presenter = sceneHolder;
                    page.device = sceneGroup;
                }
            } else if (v.getId() == 2131297489) {
                // while toggled, the label also shows the scene ids
                boolean toggled = this.toggled ^= true;
                if (v instanceof TextView) {
                    TextView label = (TextView) v;
                    if (toggled) {
                        String text = UiUtils.getString((Casa) this.requireActivity(), 2131822162);
                        Scene scene = (Scene) this.sceneHolder.primary;
                        // Example: sceneId 12 and siteSceneId 0 show the label followed by "
                        // [12:0]".
                        label.setText(text + " [" + scene.sceneId + ":" + scene.siteSceneId + "]");
                    } else {
                        label.setText(2131822162);
                    }
                }
            }

        }
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Logs the view, action id and key event of each editor action.
        DeviceLog.info(this + "onEditorAction " + view + " i=" + actionId + " key=" + event);
        TextInputEditText nameEdit = this.nameEdit;
        if (view == nameEdit) {
            ((Scene) this.sceneHolder.primary).setName(UiUtils.textOf(nameEdit));
        }

        // Returning false lets the editor run its default handling after the name is stored.
        return false;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        ((Scene) this.sceneHolder.primary).setName(UiUtils.textOf(this.nameEdit));
    }

    @Override
    public final boolean onLongClick(View view) {
        Object tag = view.getTag();
        // Only scene rows and condition parts can be deleted; other long presses are left
        // unconsumed.
        if (!(tag instanceof SceneRef) && !(tag instanceof SceneCondition)) {
            return false;
        } else {
            this.selectedView = view;
            // The selected state marks the row that the delete option will act on.
            view.setSelected(true);
            AnchoredPopupFragment popup = AnchoredPopupFragment.create((Casa) this.requireActivity(), null);
            popup.addOption((Casa) this.requireActivity(), 2131820652, this);
            popup.showAnchored((Casa) this.requireActivity(), "SceneRef", view, new PhotoPickerCallback(this, 0));
            return true;
        }
    }

    /**
     * Rebuilds the list from the factory for the current display shape. ResultConsumer gets the
     * page and the list, and whatever ends up in the list is submitted. A shape with no factory
     * submits an empty list. The adapter is assigned in onPrepareStart.
     */
    public final void refreshAdapter() {
        RendererAdapter adapter = this.adapter;
        LinkedList items = new LinkedList<>();
        Shape shape = DisplayUtils.getShape();
        Optional.ofNullable((SceneItemFactory) this.rendererByType.get(shape)).ifPresent(new ResultConsumer(this, items, 0));
        adapter.submitList(items);
    }

    @Override
    public final void refresh2() {
        GridHelpDialog dialog = GridHelpDialog.create((Casa) this.requireActivity(), this.parentScreen);
        // Animation scenes get extra help rows first; one of them is left out while flag H is set.
        if (((Scene) this.sceneHolder.primary).getSceneType() == SceneType.SceneTypeAnimation) {
            LightingColorFilter filter = UiUtils.iconFilter;
            dialog.addIconRow(2131231073, 2131821345, filter);
            dialog.addIconRow(2131231073, 2131821346, filter);
            dialog.addIconRow(2131231087, 2131821355, filter);
            if (!((Scene) this.sceneHolder.primary).isFlagH()) {
                dialog.addIconRow(2131231121, 2131821359, filter);
            }

            dialog.addIconRow(2131231047, 2131821347, filter);
        }

        // These rows are added for every scene type.
        LightingColorFilter filter = UiUtils.iconFilter;
        dialog.addIconRow(2131231059, 2131821351, filter);
        dialog.addIconRow(2131231122, 2131821349, filter);
        dialog.addIconRow(2131231068, 2131821348, filter);
        dialog.addIconRow(2131231092, 2131821350, filter);
        dialog.show(((Casa) this.requireActivity()).getSupportFragmentManager(), "ScenePageHelp");
    }
}
