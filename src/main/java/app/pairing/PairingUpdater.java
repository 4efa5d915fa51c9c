/*
 * Runs one step of the pairing screens; the role of each field depends on kind. Kind 0 filters the
 * selected network's unitsWithRotary(true) with a NodeFilter picked from the indicator mode and
 * the success flag, maps them with ItemMapper and posts the items through the session to the
 * callback. Any other kind ends one pairing attempt on a DeviceAssignFragment: it resets the cell,
 * logs the outcome, on success drops the unit and its cell, and moves on to the next unit.
 */
package app.pairing;


import model.Network2;
import android.animation.Animator;

import veldenia.ambi.R;
import veldenia.ambi.pages.CellViewHolder;
import veldenia.ambi.pages.DeviceAssignFragment;

import java.util.ArrayList;
import java.util.List;

public final class PairingUpdater implements Runnable {
    /**
     * For kind 0, target is the session, subject the IndicatorType, unit the selected list and
     * callback a Callback; otherwise target is the fragment, subject the cell, unit the Device and
     * callback the Casa.
     */
    public final Object target;
    public final Object callback;
    public final Object subject;
    /**
     * SelectionState passes its reselectable flag here for kind 0; for other kinds it is the
     * pairing outcome.
     */
    public final boolean success;
    public final Object unit;
    public final int kind;

    public PairingUpdater(Object target, Object subject, boolean success, Object unit,
                          Object callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.subject = subject;
        this.success = success;
        this.unit = unit;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                app.messaging.MessagingHelper session = (app.messaging.MessagingHelper) target;
                java.util.Collection units;
                model.Network2 domain = ((veldenia.ambi.model.Domain) session.first).selectedNetwork;
                app.touch.IndicatorType mode = (app.touch.IndicatorType) subject;
                if (domain != null) {
                    // Worked cases: CHECKBOX or RADIO with success gives filter 2, without success
                    // 3, and any other mode, such as NONE, gives 4 whatever success is.
                    boolean multi = mode == app.touch.IndicatorType.CHECKBOX || mode == app.touch.IndicatorType.RADIO;
                    filters.NodeFilter accessFilter;
                    if (multi && success) {
                        accessFilter = new filters.NodeFilter(2);
                    } else if (multi) {
                        accessFilter = new filters.NodeFilter(3);
                    } else {
                        accessFilter = new filters.NodeFilter(4);
                    }
                    units = (List) domain.unitsWithRotary(true).stream().filter(accessFilter).collect(java.util.stream.Collectors.toList());
                } else {
                    units = java.util.Collections.emptyList();
                }
                List selectedUnits = (List) unit;
                List items = (List) units.stream().map(new app.pairing.ItemMapper(session, mode, selectedUnits, 0)).collect(java.util.stream.Collectors.toList());
                session.postResult(new app.log.ValueItem(items), (app.log.Callback) callback);
                break;
            }
            default: {
                DeviceAssignFragment fragment = (DeviceAssignFragment) target;
                app.device.Device unit = (app.device.Device) this.unit;
                CellViewHolder cell = (CellViewHolder) subject;
                // A null cell skips only the view reset; logging, selection removal and the next
                // step still run.
                if (cell != null) {
                    Animator pulse = cell.pulseAnimator;
                    if (pulse != null) {
                        pulse.end();
                    }
                    cell.colorLocked = false;
                    cell.bind(cell.device, false);
                }
                boolean success = this.success;
                if (!success) {
                    app.log.DeviceLog.info("failed to pair " + unit);
                } else {
                    app.log.DeviceLog.info("paired unit " + unit);
                    android.view.View view = fragment.getView();
                    ArrayList selection = fragment.selectedUnits;
                    // Nothing is removed when the unit was not selected or the fragment has no
                    // view.
                    if (selection.contains(unit) && view != null) {
                        selection.remove(unit);
                        // Remove the cell that shows the paired unit.
                        android.view.ViewGroup container = view.findViewById(R.id.pager);
                        int children = container.getChildCount();
                        // Only the first cell showing the unit is removed; the break also stops
                        // the loop from using the count taken before the removal.
                        for (int i = 0; i < children; i++) {
                            android.view.View childView = container.getChildAt(i);
                            CellViewHolder holder = CellViewHolder.fromView(childView);
                            if (holder != null && holder.device.equals(unit)) {
                                container.removeView(childView);
                                break;
                            }
                        }
                    }
                }
                // Reached after success and failure alike, so one failed unit does not stop the
                // sequence.
                fragment.processNextUnit((veldenia.ambi.ui.Casa) callback);
                return;
            }
        }
    }
}
