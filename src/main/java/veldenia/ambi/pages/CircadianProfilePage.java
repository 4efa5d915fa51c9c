/*
 * Shows a scene's circadian profiles as a tappable list and draws the selected profile's
 * colour-temperature curve over a 0–24 hour axis. onViewCreated picks the profile whose id matches
 * the primary scene's getSubCount() and sets up both axis ranges. onPrepareStart then finds the
 * views, and refreshProfiles rebuilds the list and calls updateGraph. Clicks, long presses and
 * dialogs change selectedProfile and selectedCurve together and then call refreshProfiles again,
 * so the list, the check mark, the clear button and the graph always follow the same selection.
 */
package veldenia.ambi.pages;



import model.Network2;
import app.model.GraphType;
import app.model.Scene;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import veldenia.ambi.model.ControlPoint;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import errors.ErrorLog;
import app.core.DelegatingHolder;
import app.ui.dialog.ShapedDialogBuilder;
import app.log.DeviceLog;
import app.log.DialogClickListener;
import app.model.ChartLabel;
import app.model.CircadianProfile;
import app.model.ControlPointGraph;
import app.model.Unit;

import com.google.android.material.textfield.TextInputEditText;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CircadianProfilePage extends BaseScreenFragment implements View.OnLongClickListener {
    /**
     * Passed to toArray only as the type hint, so the resulting array has exactly as many elements
     * as the point list.
     */
    public static final ControlPoint[] EMPTY_POINTS = new ControlPoint[0];
    public View emptyView;
    public GraphView graphView;
    public TextView clearButton;
    public Network2 profileScene;
    public ViewGroup profileContainer;
    /**
     * Profile item that opened the long-press menu; onClick reads its tag when one of that menu's
     * options is chosen.
     */
    public View longPressedView;
    /**
     * In this class the selected profile and selectedCurve are always assigned together, and
     * selectedCurve is either null or the selected profile's graph.
     */
    public CircadianProfile selectedProfile;
    public ControlPointGraph selectedCurve;
    /**
     * Time axis: posX and posY hold the minimum and maximum hour (0 and 24).
     */
    public TimeValueFormatter timeRange;
    /**
     * Kelvin axis: updateRanges writes the minimum into posX and the maximum into posY.
     */
    public TimeValueFormatter kelvinRange;
    /**
     * Its primary value is cast to Scene, and the selection is stored on that scene through
     * setImage.
     */
    public DelegatingHolder sceneHolder;

    @Override
    public View createChildView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        DeviceLog.debug(this + "onCreateView ");
        return layoutInflater.inflate(2131493081, viewGroup, false);
    }

    @Override
    public void onPrepareStart() {
        View childAt;
        ScrollView scrollView = (ScrollView) this.getView();
        // If the view or its first child is missing, nothing is bound and the page stays
        // unpopulated.
        if (scrollView == null) {
            childAt = null;
        } else {
            childAt = scrollView.getChildAt(0);
        }
        if (childAt == null) {
            return;
        }
        childAt.setBackgroundColor(((Casa) requireActivity()).getResources().getColor(2131099826, null));
        this.emptyView = childAt.findViewById(2131297401);
        GraphView graphView = (GraphView) childAt.findViewById(2131297400);
        this.graphView = graphView;
        graphView.setOnClickListener(this);
        this.profileContainer = (ViewGroup) childAt.findViewById(2131297405);
        TextView textView = (TextView) childAt.findViewById(2131297403);
        this.clearButton = textView;
        textView.setOnClickListener(this);
        // This view's click is handled in onClick, where it opens the name dialog for a new
        // profile.
        childAt.findViewById(2131297399).setOnClickListener(this);
        refreshProfiles();
    }

    @Override
    public void setupToolbarButtons() {
        super.setupToolbarButtons();
        PageActionBar pageActionBarObtainToolbarController = obtainToolbarController();
        if (pageActionBarObtainToolbarController != null) {
            pageActionBarObtainToolbarController.setTitle(this.sceneHolder.describeWithCount(this.profileScene));
            pageActionBarObtainToolbarController.showTrailingText(UiUtils.getString((Casa) requireActivity(), 2131820671), "list", null, this, Boolean.TRUE);
        }
        updateGraph();
    }

    /**
     * z forces the delete. Without it, a profile still used by at least one scene needs
     * confirmation first.
     */
    public void deleteProfile(CircadianProfile circadianProfile, boolean z) {
        Iterator it = this.profileScene.getScenes().iterator();
        int count = 0;
        // Counts the scenes whose getSubCount() equals the profile id, e.g. two scenes using
        // profile 5 give count 2.
        while (it.hasNext()) {
            Scene scene = (Scene) it.next();
            if (scene.getSubCount() == circadianProfile.id) {
                count++;
            }
        }
        // Deletes at once when no scene uses the profile or when forced. Otherwise it shows a
        // dialog naming the count.
        if (count <= 0 || z) {
            Network2 network23 = this.profileScene;
            if (circadianProfile != null) {
                boolean removed;
                // The list is changed while holding its own lock. Scenes are reset and the network
                // notified only if remove found the profile.
                synchronized (network23.circadianProfiles) {
                    removed = network23.circadianProfiles.remove(circadianProfile);
                }
                if (removed) {
                    // Scenes that used the removed profile fall back to none
                    Iterator it2 = network23.getScenes().iterator();
                    while (it2.hasNext()) {
                        Scene scene2 = (Scene) it2.next();
                        DeviceLog.info(network23 + " removeProfile " + circadianProfile + " check scene " + scene2);
                        if (scene2.getSubCount() == circadianProfile.id) {
                            scene2.setImage(0);
                            scene2.markChanged();
                        }
                    }
                    network23.notifyChanged();
                }
            }
            // Deleting the selected profile also clears the selection and the primary scene's
            // stored value, as the clear button does.
            if (this.selectedProfile == circadianProfile) {
                this.selectedProfile = null;
                this.selectedCurve = null;
                ((Scene) this.sceneHolder.primary).setImage(0);
            }
            refreshProfiles();
        } else {
            // The confirm button gets a DialogClickListener that carries this page and the
            // profile.
            UiUtils.showConfirmDialog((Casa) requireActivity(), "deleteProfile", null, UiUtils.getFormattedString((Casa) requireActivity(), 2131820737, Integer.valueOf(count)), 2131820677, new DialogClickListener(this, 14, circadianProfile), 2131820638, null);
        }
    }

    /**
     * Prefills the field with the profile's name, or with a default string for a new profile
     * (null). onClick passes false for rename and for new, and true for the other menu option; the
     * flag goes to SaveValueClickListener unchanged.
     */
    public void showProfileNameDialog(CircadianProfile circadianProfile, boolean z) {
        String string;
        View viewInflate = ((Casa) requireActivity()).getLayoutInflater().inflate(2131492943, (ViewGroup) null);
        TextInputEditText textInputEditText = (TextInputEditText) viewInflate.findViewById(2131297458);
        if (circadianProfile != null) {
            string = circadianProfile.name;
        } else {
            string = UiUtils.getString((Casa) requireActivity(), 2131820743);
        }
        textInputEditText.setText(string);
        ShapedDialogBuilder shapedDialogBuilderCreateDialog = UiUtils.createDialog((Casa) requireActivity(), -1, null, 2131820734, null, 2131820677, new SaveValueClickListener(this, textInputEditText, z, circadianProfile), 2131820638, null);
        shapedDialogBuilderCreateDialog.setView(viewInflate);
        UiUtils.showDialog((Casa) requireActivity(), "profileName", shapedDialogBuilderCreateDialog, true);
    }

    /**
     * Rebuilds every profile item from the network's current list, marks the selected one, sets
     * the clear button's end icon and then redraws the graph.
     */
    public void refreshProfiles() {
        this.emptyView.setVisibility(this.selectedProfile != null ? 0 : 8);
        byte[] bArr = UiUtils.scratch;
        // All items are removed first, so repeated calls never duplicate entries.
        this.profileContainer.removeAllViews();
        ArrayList<CircadianProfile> arrayListSchedulesCopy = this.profileScene.getCircadianProfiles();
        int i = 0;
        for (CircadianProfile circadianProfile : arrayListSchedulesCopy) {
            View viewCreateItemView = ItemSelectPage.createItemView((Casa) requireActivity(), circadianProfile, this, false);
            viewCreateItemView.setOnLongClickListener(this);
            this.profileContainer.addView(viewCreateItemView);
        }
        Drawable drawable = ErrorLog.loadDrawable(2131231010, (Casa) requireActivity());
        drawable.setColorFilter(UiUtils.tintFilter);
        int childCount = this.profileContainer.getChildCount();
        // Items are matched to the selection by identity of their tag. The one check drawable is
        // set on the matching item, and every other item hides its image.
        while (i < childCount) {
            View childAt = this.profileContainer.getChildAt(i);
            ImageView imageView = (ImageView) childAt.findViewById(2131297452);
            if (childAt.getTag() == this.selectedProfile) {
                imageView.setImageDrawable(drawable);
                imageView.setAdjustViewBounds(true);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            i++;
        }
        // Relative drawables come in the order start, top, end, bottom. Only the end slot (index
        // 2) is replaced, and the other three are kept.
        Drawable[] compoundDrawablesRelative = this.clearButton.getCompoundDrawablesRelative();
        TextView textView = this.clearButton;
        Drawable drawable2 = compoundDrawablesRelative[0];
        Drawable drawable3 = compoundDrawablesRelative[1];
        Drawable drawable4 = compoundDrawablesRelative[3];
        // The clear button is marked while no profile is selected
        if (this.selectedProfile != null) {
            drawable = null;
        }
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable2, drawable3, drawable, drawable4);
        updateGraph();
    }

    /**
     * Computes the kelvin axis bounds and stores them in kelvinRange. It can run before any views
     * exist, because it reads only the primary scene and selectedCurve.
     */
    public void updateRanges() {
        int[] colorTemperatureRange = new int[2];
        List<Unit> arrayListMemberUnits = (List<Unit>) ((Scene) this.sceneHolder.primary).getMemberUnits();
        // The minimum starts high (10000) and the maximum at 0, so the first real range replaces
        // both.
        Integer numValueOf = 10000;
        Integer numValueOf2 = 0;
        Integer numValueOf3 = 0;
        Integer numValueOf4 = 10000;
        // Span the kelvin axis over the members' limits and the curve's points
        for (Unit unit : arrayListMemberUnits) {
            // Units for which getKelvinRange returns false are skipped. For ranges 2700–6500 and
            // 2200–4000 the axis becomes 2200–6500.
            if (unit.getKelvinRange(colorTemperatureRange)) {
                int i = colorTemperatureRange[0];
                int i2 = colorTemperatureRange[1];
                if (i < numValueOf.intValue()) {
                    numValueOf = Integer.valueOf(i);
                }
                if (i2 > numValueOf2.intValue()) {
                    numValueOf2 = Integer.valueOf(i2);
                }
                if (i > numValueOf3.intValue()) {
                    numValueOf3 = Integer.valueOf(i);
                }
                if (i2 < numValueOf4.intValue()) {
                    numValueOf4 = Integer.valueOf(i2);
                }
            }
        }
        ControlPointGraph controlPointGraph = this.selectedCurve;
        if (controlPointGraph != null) {
            // Curve points can widen the axis further: a point at 1800 K lowers that minimum to
            // 1800. Values are truncated to int.
            for (ControlPoint controlPoint : controlPointGraph.copyPoints()) {
                float f = controlPoint.y;
                if (f < numValueOf.intValue()) {
                    numValueOf = Integer.valueOf((int) f);
                }
                if (f > numValueOf2.intValue()) {
                    numValueOf2 = Integer.valueOf((int) f);
                }
            }
        }
        // Defaults apply when nothing moved a bound: with no units and no curve the axis is
        // 1500–6500.
        if (numValueOf.intValue() == 10000) {
            numValueOf = 1500;
        }
        if (numValueOf2.intValue() == 0) {
            numValueOf2 = 6500;
        }
        ChartLabel chartLabel = this.kelvinRange;
        chartLabel.posX = numValueOf.intValue();
        chartLabel.posY = numValueOf2.intValue();
    }

    /**
     * Does nothing until both a curve is selected and the graph view is bound. Each call clears
     * the old series and draws the curve again with manual bounds taken from the two axis ranges.
     */
    public void updateGraph() {
        if (this.selectedCurve != null && this.graphView != null) {
            updateRanges();
            GraphView graphView = this.graphView;
            graphView.removeAllSeries();
            Viewport viewport = this.graphView.getViewport();
            viewport.setXAxisBoundsManual(true);
            viewport.setYAxisBoundsManual(true);
            viewport.setMinY(this.kelvinRange.posX);
            viewport.setMaxY(this.kelvinRange.posY);
            viewport.setMinX(this.timeRange.posX);
            viewport.setMaxX(this.timeRange.posY);
            ArrayList<ControlPoint> arrayListCopyPoints = this.selectedCurve.copyPoints();
            if (!arrayListCopyPoints.isEmpty()) {
                // Carry the last value on past the end of the day
                PointF last = this.selectedCurve.last();
                // If the last point is not at hour 24, a point one hour past the axis end is added
                // with the same value, e.g. (18, 2700) adds (25, 2700), so the line reaches the
                // right edge.
                if (last.x != this.timeRange.posY) {
                    arrayListCopyPoints.add(new ControlPoint(this.timeRange.posY + 1.0f, last.y));
                }
            }
            GridLabelRenderer gridLabelRenderer = this.graphView.getGridLabelRenderer();
            gridLabelRenderer.setVerticalAxisTitleTextSize(this.kelvinRange.textSize);
            gridLabelRenderer.setHorizontalAxisTitleTextSize(this.timeRange.textSize);
            gridLabelRenderer.setHumanRounding(false);
            gridLabelRenderer.setVerticalLabelsVisible(false);
            gridLabelRenderer.setHorizontalLabelsVisible(false);
            LineGraphSeries lineGraphSeries = new LineGraphSeries(arrayListCopyPoints.toArray(EMPTY_POINTS));
            // Line thickness is 2 dp in pixels and the point radius is twice that; at density 3
            // this gives 6 px and 12 px, with 48 px padding.
            int iRound = Math.round(((Casa) requireActivity()).getResources().getDisplayMetrics().density * 2.0f);
            gridLabelRenderer.setPadding(Math.round(((Casa) requireActivity()).getResources().getDisplayMetrics().density * 16.0f));
            lineGraphSeries.setThickness(iRound);
            lineGraphSeries.setDataPointsRadius(iRound * 2);
            lineGraphSeries.setDrawDataPoints(true);
            lineGraphSeries.setColor(((Casa) requireActivity()).getResources().getColor(2131100533, null));
            // Every curve type other than polyline is drawn as steps.
            lineGraphSeries.stepped = this.selectedCurve.type != GraphType.GraphTypePolyline;
            this.graphView.addSeries(lineGraphSeries);
            // Each redraw also writes the curve back into the profile. Once rev reaches 2000,
            // the owner's generation is bumped, and the network is always notified.
            CircadianProfile circadianProfile = this.selectedProfile;
            // Relies on selectedProfile being non-null whenever selectedCurve is, which the
            // assignments in this class keep.
            circadianProfile.graph = this.selectedCurve;
            if (++circadianProfile.rev >= 2000) {
                circadianProfile.owner.bumpGeneration();
            }
            circadianProfile.owner.notifyChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        CircadianProfile circadianProfile = this.profileScene.findCircadianProfile(((Scene) this.sceneHolder.primary).getSubCount());
        this.selectedProfile = circadianProfile;
        if (circadianProfile != null) {
            this.selectedCurve = circadianProfile.graph;
        } else {
            this.selectedCurve = null;
        }
        // The time axis is fixed at 0–24 with labels such as "7:00".
        TimeValueFormatter timeValueFormatter = new TimeValueFormatter(0);
        this.timeRange = timeValueFormatter;
        timeValueFormatter.name = UiUtils.getString((Casa) requireActivity(), 2131821189);
        this.timeRange.format = "%.0f:00";
        ChartLabel chartLabel = this.timeRange;
        chartLabel.posX = 0.0f;
        chartLabel.posY = 24.0f;
        chartLabel.textSize = 9;
        TimeValueFormatter timeValueFormatter2 = new TimeValueFormatter(1);
        this.kelvinRange = timeValueFormatter2;
        timeValueFormatter2.name = UiUtils.getString((Casa) requireActivity(), 2131820878);
        this.kelvinRange.format = "%.0f K";
        this.kelvinRange.textSize = 6;
        updateRanges();
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == "back") {
            UiUtils.dismissScreen(this.getView(), (Casa) requireActivity(), this.parentScreen);
            ((Casa) requireActivity()).runOnUiThread(new PageRunnable(8, this));
            return;
        }
        // Tapping the graph opens the editor on the live curve itself. A separate copy is kept as
        // originalModel, so the editor can go back to the curve as it was when opened.
        if (view.getId() == 2131297400) {
            DeviceLog.info(this + " openGraphEditor");
            GraphEditorPage curveEditFragment = (GraphEditorPage) initFragment((Casa) requireActivity(), GraphEditorPage.class.getName(), this, new View((Casa) requireActivity()), rectOf(800, 600), false);
            curveEditFragment.title = ((Scene) this.sceneHolder.primary).name;
            curveEditFragment.editedModel = this.selectedCurve;
            ControlPointGraph controlPointGraphCopy = new ControlPointGraph();
            this.selectedCurve.copyTo(controlPointGraphCopy);
            curveEditFragment.originalModel = controlPointGraphCopy;
            curveEditFragment.xRange = this.timeRange;
            curveEditFragment.yRange = this.kelvinRange;
            curveEditFragment.listener = new GraphEditCallback(this);
            curveEditFragment.cursorEnabled = true;
            UI.showPage((Casa) requireActivity(), curveEditFragment, "GraphPage", true, true);
            return;
        }
        // Clear button: deselects, sets the primary scene's stored value to 0 and refreshes.
        if (view.getId() == 2131297403) {
            this.selectedProfile = null;
            this.selectedCurve = null;
            ((Scene) this.sceneHolder.primary).setImage(0);
            refreshProfiles();
            return;
        }
        // Selecting an item stores the profile id on the primary scene through setImage;
        // onViewCreated later finds the profile again by that scene's getSubCount().
        if (view.getTag() instanceof CircadianProfile) {
            CircadianProfile circadianProfile = (CircadianProfile) view.getTag();
            this.selectedProfile = circadianProfile;
            this.selectedCurve = circadianProfile.graph;
            DelegatingHolder delegatingHolder = this.sceneHolder;
            ((Scene) delegatingHolder.primary).setImage(circadianProfile.id);
            refreshProfiles();
            return;
        }
        // Offers profiles from every ready network that is loaded. The current network's profiles
        // are also added when it is a demo, and the current selection is preselected.
        if (view.getTag() == "list") {
            ItemSelectPage itemSelectPage = (ItemSelectPage) UI.openPage((Casa) requireActivity(), "SceneSelectPage", ItemSelectPage.class, true, true, this.parentScreen, null, null);
            ArrayList arrayList = new ArrayList();
            Iterator it = ((Casa) requireActivity()).domain.getReadyNetworks().iterator();
            while (it.hasNext()) {
                Network2 network2 = (Network2) it.next();
                if (network2.isLoaded()) {
                    arrayList.addAll(network2.getCircadianProfiles());
                }
            }
            Network2 network22 = this.profileScene;
            if (network22 != null && network22.isDemo()) {
                arrayList.addAll(this.profileScene.getCircadianProfiles());
            }
            ArrayList arrayList2 = new ArrayList();
            CircadianProfile circadianProfile3 = this.selectedProfile;
            if (circadianProfile3 != null) {
                arrayList2.add(circadianProfile3);
            }
            itemSelectPage.setItems(arrayList, arrayList2, 1, new GraphEditCallback(this));
            return;
        }
        if (view.getId() == 2131297399) {
            showProfileNameDialog(null, false);
            return;
        }
        // The remaining ids are the options added in onLongClick, so they only count after a long
        // press has set longPressedView.
        View view2 = this.longPressedView;
        if (view2 != null) {
            CircadianProfile circadianProfile4 = (CircadianProfile) view2.getTag();
            if (view.getId() == 2131820650) {
                showProfileNameDialog(circadianProfile4, false);
                return;
            } else if (view.getId() == 2131820687) {
                showProfileNameDialog(circadianProfile4, true);
                return;
            } else if (view.getId() == 2131820652) {
                deleteProfile(circadianProfile4, false);
                return;
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getTag() instanceof CircadianProfile) {
            this.longPressedView = view;
            AnchoredPopupFragment anchoredPopupFragmentCreate = AnchoredPopupFragment.create((Casa) requireActivity(), null);
            anchoredPopupFragmentCreate.addOption((Casa) requireActivity(), 2131820650, this);
            anchoredPopupFragmentCreate.addOption((Casa) requireActivity(), 2131820687, this);
            anchoredPopupFragmentCreate.addOption((Casa) requireActivity(), 2131820652, this);
            view.setSelected(true);
            anchoredPopupFragmentCreate.showAnchored((Casa) requireActivity(), "CircatdianProfile", view, new GraphEditCallback(this));
            return true;
        }
        return false;
    }
}
