/*
 * Runs one of several deferred UI jobs chosen by kind, with target holding the object the job
 * works on and posted tracking progress or input. Kinds 0, 1 and 3 use two passes: the first run
 * sets posted and re-posts this same instance to the UI thread, and the second run, seeing posted
 * set, does the view work. Kind 2 either refreshes a ConnectionController at once or, when its
 * network has the manager role, schedules a kind-1 task five seconds later that refreshes on the
 * UI thread. Any other kind treats posted as the requested default data-collection flag and
 * reconciles it with an analytics core.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import analytics.AnalyticsCore;
import app.analytics.AnalyticsLogger;
import analytics.DataCollectionTask;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import types.ControlTypes;
import app.model.ColorPaint;
import app.model.Controllable;
import app.model.KeyRole;
import app.model.ThrottledUpdater;

import java.util.ArrayList;

public final class DeferredUiTask implements Runnable {
    /**
     * Selects the branch in run(); values 0 to 3 have their own branch and every other value goes
     * to the data-collection branch.
     */
    public final int kind;
    public final Object target;
    /**
     * For kinds 0, 1 and 3 this starts false and is set by the first run; kind 2 and the default
     * branch only read it, as a value given at construction.
     */
    public boolean posted;

    public DeferredUiTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Lets the caller preset posted, which kind 2 and the default branch read as an input rather
     * than as a progress flag.
     */
    public DeferredUiTask(Object target, boolean z, int kind) {
        this.kind = kind;
        this.target = target;
        this.posted = z;
    }

    @Override
    public final void run() {
        // Colour passed to updateCoords and moveThumb; it stays 0 in XY mode, and the default
        // branch uses it as a literal 0 in its comparison.
        int i = 0;
        switch (this.kind) {
            case 0: {
                boolean posted = this.posted;
                ViewReadyListener listener = (ViewReadyListener) this.target;
                if (!posted) {
                    this.posted = true;
                    // Re-runs this instance on the UI thread; the next run takes the else branch
                    // because posted is now true.
                    listener.owner.casa.runOnUiThread(this);
                } else {
                    boolean attached = listener.attached;
                    ColorWheelView owner = listener.owner;
                    // Once attached, each run only syncs the thumb to the controllable's current
                    // value.
                    if (attached) {
                        boolean hasCustomPoint = owner.xyMode;
                        Controllable controllable = owner.controllable;
                        PointF point;
                        // In XY mode the stored point is updated and colour stays 0; otherwise the
                        // colour is stored and point is null, so moveThumb receives exactly one of
                        // them.
                        if (hasCustomPoint) {
                            point = controllable.getXY();
                            owner.xyPoint.set(point);
                        } else {
                            i = controllable.getColor();
                            owner.color = i;
                            point = null;
                        }
                        owner.updateCoords(i, point);
                        PointF position = owner.toPoint(owner.coords);
                        listener.owner.moveThumb(position, i, point, false, false);
                    } else {
                        // First run after posting: the swatch row is built only outside XY mode,
                        // but attached is set either way.
                        if (!owner.xyMode) {
                            int width = owner.picker.getWidth();
                            int height = owner.picker.getHeight();
                            GradientDrawable drawable = new GradientDrawable();
                            drawable.setShape(0);
                            drawable.setColor(-16777216);
                            float error = 0.0f;
                            drawable.setCornerRadius(0.0f);
                            float totalWidth = width;
                            // Dash length is height plus width and the gap is the width, both read
                            // from the picker's current size.
                            drawable.setStroke(1, -16777216, height + width, totalWidth);
                            owner.picker.setBackground(drawable);
                            owner.picker.setPadding(1, 1, 1, 1);
                            Domain domain = owner.casa.domain;
                            // getClass() on a null domain throws NullPointerException here, before
                            // the palette is read.
                            domain.getClass();
                            // Iterates a copy of the palette, so later changes to domain.palette
                            // do not affect this loop.
                            ArrayList list = new ArrayList<>(domain.palette);
                            if (!list.isEmpty()) {
                                float cellWidth = totalWidth / list.size();
                                Casa activity = owner.casa;
                                byte[] bArr = UiUtils.KEYS;
                                // 40 dp converted to pixels; swatches are never taller than this.
                                int maxHeight = Math.round(activity.getResources().getDisplayMetrics().density * 40.0f);
                                LinearLayout layout = (LinearLayout) listener.container.findViewById(2131296475);
                                ((RelativeLayout.LayoutParams) layout.getLayoutParams()).setMargins(0, 0, 0, 0);
                                // With density 2 and cellWidth 33.3, maxHeight is 80 and
                                // cellHeight is 33, giving square cells while they are narrow
                                // enough.
                                int cellHeight = Math.min(maxHeight, Math.round(cellWidth));
                                int usedWidth = 0;
                                int count = 0;
                                // One swatch per palette colour; rounding error is carried over so the row fills the width
                                for (ColorPaint paint : (ArrayList<ColorPaint>) list) {
                                    // With width 100 and three colours cellWidth is 33.33: widths
                                    // come out 33, 34 and 33 as error goes 0, -0.33, 0.33,
                                    // usedWidth reaches 100, and the last-swatch correction adds
                                    // 0.
                                    int swatchWidth = Math.round(cellWidth - error);
                                    error += swatchWidth - cellWidth;
                                    usedWidth += swatchWidth;
                                    count++;
                                    // The last swatch absorbs any remaining difference, so the row
                                    // totals exactly the picker width.
                                    if (count == list.size()) {
                                        swatchWidth += width - usedWidth;
                                    }
                                    View view = new TextView(layout.getContext());
                                    view.setMinimumHeight(cellHeight);
                                    view.setMinimumWidth(swatchWidth);
                                    view.setTag(paint);
                                    GradientDrawable swatch = new GradientDrawable();
                                    swatch.setShape(0);
                                    swatch.setColor(paint.toColor());
                                    // Only the first swatch gets a solid border; later ones get a
                                    // dashed stroke whose dash and gap come from the swatch size.
                                    if (count == 1) {
                                        swatch.setStroke(1, -16777216);
                                    } else {
                                        swatch.setStroke(1, -16777216, swatchWidth * 2 + cellHeight - 1, cellHeight);
                                    }
                                    view.setBackground(swatch);
                                    layout.addView(view, swatchWidth, cellHeight);
                                    // Each view carries its ColorPaint as tag, and owner receives
                                    // both its taps and long presses.
                                    view.setOnClickListener(owner);
                                    view.setOnLongClickListener(owner);
                                }
                            }
                        }
                        // Marks the listener attached and clears posted, so a later run of this
                        // task posts itself again and then takes the sync path.
                        listener.attached = true;
                        this.posted = false;
                    }
                }
                return;
            }
            case 1: {
                boolean posted = this.posted;
                // The target is a kind-2 task whose own target is the UiThreadCallback.
                DeferredUiTask parent = (DeferredUiTask) this.target;
                // First run hops to the activity's UI thread; the second run does the refresh
                // there.
                if (!posted) {
                    this.posted = true;
                    ((ConnectionController) ((UiThreadCallback) parent.target).handler.target).getActivity().runOnUiThread(this);
                } else {
                    ((ConnectionController) ((UiThreadCallback) parent.target).handler.target).refresh();
                }
                return;
            }
            case 2: {
                boolean posted = this.posted;
                UiThreadCallback callback = (UiThreadCallback) this.target;
                // true defers the refresh through a kind-1 task; false refreshes immediately on
                // the current thread.
                if (posted) {
                    Network2 network = (Network2) ((ConnectionController) callback.handler.target).network;
                    network.getClass();
                    if (network.hasRole(KeyRole.RoleManager)) {
                        // Schedules a kind-1 task on ThrottledUpdater.handler after 5000 ms, which
                        // re-posts to the UI thread before refreshing; without the manager role
                        // nothing is scheduled.
                        ThrottledUpdater.handler.postDelayed(new DeferredUiTask(1, this), 5000L);
                    }
                } else {
                    ((ConnectionController) callback.handler.target).refresh();
                }
                return;
            }
            case 3: {
                boolean posted = this.posted;
                LayoutReadyListener listener = (LayoutReadyListener) this.target;
                if (posted) {
                    // Ordinal 2 refreshes the kelvin view, 3 the percent view, 4 the idle thumb
                    // and slider level; any other mode does nothing.
                    int ordinal = ControlTypes.ordinal(listener.owner.mode);
                    DimmerView panel = listener.owner;
                    if (ordinal != 2) {
                        if (ordinal != 3) {
                            if (ordinal == 4) {
                                panel.showIdleThumb();
                                panel.updateSliderLevel(true);
                            }
                        } else {
                            panel.updatePercentView();
                        }
                    } else {
                        panel.updateKelvinView();
                    }
                } else {
                    // Unlike kind 0, posted is never cleared, so later runs of this instance act
                    // directly on the current thread.
                    this.posted = true;
                    listener.owner.casa.runOnUiThread(this);
                }
                return;
            }
            default: {
                DataCollectionTask task = (DataCollectionTask) this.target;
                // Enabled state is captured before the default is overwritten so the effect of the
                // change can be detected.
                boolean wasEnabled = task.core.isDataCollectionEnabled();
                AnalyticsCore core = task.core;
                // A null default counts as false.
                boolean previousDefault = core.defaultDataCollection != null && core.defaultDataCollection;
                AnalyticsCore core1 = task.core;
                boolean requested = this.posted;
                core1.defaultDataCollection = requested;
                // Logs when the requested value equals the previous default, then still continues
                // to the checks below.
                if (previousDefault == requested) {
                    AnalyticsLogger logger = task.core.logger;
                    AnalyticsCore.checkInitialized(logger);
                    Boolean b = requested;
                    logger.stateLog.log(b, "Default data collection state already set to");
                }
                // Finishes quietly only when the enabled state changed and now matches the new
                // default; otherwise, including when it did not change, the mismatch is logged
                // before finishing.
                if (task.core.isDataCollectionEnabled() != wasEnabled) {
                    int enabledNow = task.core.isDataCollectionEnabled() ? 1 : 0;
                    AnalyticsCore core2 = task.core;
                    // i is still 0 here, so the right side is 1 when the default is true and 0
                    // otherwise.
                    if (enabledNow == (core2.defaultDataCollection != null && core2.defaultDataCollection.booleanValue() ? 1 : i)) {
                        task.finish();
                        return;
                    }
                }
                AnalyticsLogger logger = task.core.logger;
                AnalyticsCore.checkInitialized(logger);
                Boolean b = requested;
                Boolean b1 = wasEnabled;
                logger.mismatchLog.log(b, b1, "Default data collection is different than actual status");
                task.finish();
                return;
            }
        }
    }
}
