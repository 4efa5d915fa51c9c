/*
 * Lets the user choose how a unit starts up from three options, each backed by a clickable row and
 * an icon that marks the current choice. onPrepareStart wires the rows to StartupModeClickListener
 * with their index and can disable the middle row. onModeSelected stores the choice on the unit,
 * and updateModeIcons redraws the marks from unit.startupMode. The third option opens a scene
 * picker instead of closing the page.
 */
package veldenia.ambi.pages;



import model.Network2;
import app.model.Scene;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.log.DeviceLog;
import app.model.Unit;
import app.model.UnitStartupMode;

import java.util.ArrayList;

public class StartupModePage extends BaseScreenFragment {

    /**
     * The unit being edited; onModeSelected and updateModeIcons read it without a null check, so
     * it must be set before either runs.
     */
    public Unit unit;
    /**
     * Three icons indexed like the rows; they are filled in by onPrepareStart, which must run
     * before updateModeIcons.
     */
    public ImageView[] modeIcons;

    @Override
    public final void onPrepareStart() {
        View view = getView();
        if (view == null) {
            return;
        }
        view.setBackgroundColor(
                ((Casa) requireActivity())
                        .getResources()
                        .getColor(2131099826, null));
        View findViewById = view.findViewById(2131297637);
        View findViewById2 = view.findViewById(2131297638);
        View findViewById3 = view.findViewById(2131297639);
        findViewById.setOnClickListener(
                new StartupModeClickListener(
                        this, 0));
        // When the unit's mode is enabled, the middle row is disabled and gets no click listener.
        // It is also hidden unless UnitStartupModeLast is already the current startup mode.
        if (this.unit != null && this.unit.mode.isEnabled()) {
            findViewById2.setEnabled(false);
            if (this.unit.startupMode != UnitStartupMode.UnitStartupModeLast) {
                findViewById2.setVisibility(View.GONE);
            }
        } else {
            findViewById2.setOnClickListener(
                    new StartupModeClickListener(
                            this, 1));
        }
        findViewById3.setOnClickListener(
                new StartupModeClickListener(
                        this, 2));
        this.modeIcons = new ImageView[3];
        this.modeIcons[0] =
                view.findViewById(2131297640);
        this.modeIcons[1] =
                view.findViewById(2131297641);
        this.modeIcons[2] =
                view.findViewById(2131297642);
        Casa hostActivity = (Casa) requireActivity();
        // The three views are tinted together in a single call through the activity's ui.
        View[] viewArr2 = {
                view.findViewById(2131297643),
                view.findViewById(2131297644),
                view.findViewById(2131297645)
        };
        boolean z = true;
        boolean z2 = false;
        hostActivity.ui.applyTintToAll(viewArr2, z, z2);
        // Marks the current mode as soon as the rows are wired.
        updateModeIcons();
    }

    @Override
    public final View createChildView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        DeviceLog.info(this + "onCreateView");
        ScrollView scrollView = new ScrollView((Casa) requireActivity());

        // The layout is inflated without being attached, so the ScrollView can add it as its only
        // child; fillViewport then stretches it to the scroll view's height.
        scrollView.addView(
                inflater.inflate(
                        2131493112,
                        container,
                        false));

        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar actionBarController = obtainToolbarController();
        if (actionBarController != null) {
            actionBarController.setTitleRes(2131821499);
        }
    }

    public final void onModeSelected(UnitStartupMode unitStartupMode) {
        // Cases follow the enum ordinal, so reordering UnitStartupMode changes which branch runs.
        switch (unitStartupMode.ordinal()) {
            case 0:
                this.unit.setStartupMode(unitStartupMode);
                // Ordinal 0 also resets the startup scene to 0 before the icons refresh and the
                // page pops.
                this.unit.setStartupScene(0);
                updateModeIcons();

                ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
                return;
            case 1:
                this.unit.setStartupMode(unitStartupMode);
                updateModeIcons();

                ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
                return;
            case 2:
                // Ordinal 2 does not set the mode here; it opens a picker over the scenes from the
                // unit's context and leaves the result to CallbackAdapter, which receives the same
                // unit.
                Unit cachedUnit =
                        this.unit;
                Network2 callerPage = cachedUnit.context;
                ArrayList scenes = callerPage.isDemoOrExtended(true);
                Scene scene = callerPage.findScene(cachedUnit.startupScene);
                ItemSelectPage openPage =
                        (ItemSelectPage)
                                UI.openPage(
                                        (Casa) requireActivity(),
                                        "SceneSelectPage",
                                        ItemSelectPage.class,
                                        true,
                                        true,
                                        this.parentScreen,
                                        null,
                                        null);
                ArrayList selection = new ArrayList();
                // When no current scene is found, the picker opens with nothing preselected.
                if (scene != null) {
                    selection.add(scene);
                }
                openPage.setItems(
                        scenes,
                        selection,
                        5,
                        new CallbackAdapter(this, 1, cachedUnit));
                return;
            default:
                return;
        }
    }

    public final void updateModeIcons() {
        for (int i = 0;
             i < this.modeIcons.length; i++) {
            // Only the icon whose index equals the mode's ordinal gets the tinted selected
            // drawable, so an ordinal above 2 marks none.
            if (i == this.unit.startupMode.ordinal()) {
                Drawable drawable =
                        UiUtils.loadIcon(
                                2131231010,
                                (Casa) requireActivity());
                drawable.setColorFilter(
                        UiUtils.colorFilter);
                this.modeIcons[i].setImageDrawable(drawable);
            } else {
                this.modeIcons[i].setImageDrawable(UiUtils.getDrawable(
                        ((Casa) requireActivity()).getResources(),
                        2131230998));
            }
        }
    }

    @Override
    public final void onClick(View view) {
        if (view.getTag() == "back") {

            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
        }
    }
}
