/*
 * Holds the selection settings of a unit list and rebuilds its items off the caller's thread.
 * setSelectionCount derives the indicator mode and reselectable flag from a count and, when the
 * count changes, calls dispatchUpdate, which runs a kind-0 PairingUpdater on the session's
 * executor. fetchUnitState asks the selected network for a key role and posts the unit or a denial
 * text, which its handler turns into the unit or null for the consumer. isForeignUnit checks a
 * unit against the live list and network.
 */
package app.pairing;


import model.Network2;
public final class SelectionState {
    /**
     * first is read as the Domain and third as the executor that runs updates.
     */
    public final app.messaging.MessagingHelper domain;
    /** The same session as domain, under the name the selection page reads it by. */
    public final app.messaging.MessagingHelper session;
    public boolean reselectable;
    public final java.util.ArrayList selected;
    public app.touch.IndicatorType mode;
    public androidx.lifecycle.MutableLiveData liveUnits;
    /**
     * Clamped count from the last change; it starts at 0, so an early call with 0 or less changes
     * nothing.
     */
    public int selectedCount;

    public SelectionState(app.messaging.MessagingHelper session) {
        this.domain = session;
        this.session = session;
        java.util.ArrayList list = new java.util.ArrayList();
        this.selected = list;
        this.mode = app.touch.IndicatorType.NONE;
    }

    public final androidx.lifecycle.MutableLiveData getLiveUnits() {
        if (liveUnits == null) {
            liveUnits = new androidx.lifecycle.MutableLiveData(new java.util.ArrayList());
        }
        return liveUnits;
    }

    public final void dispatchUpdate() {
        app.touch.IndicatorType mode = this.mode;
        boolean reselectable = this.reselectable;
        java.util.ArrayList selected = this.selected;
        app.actions.ActionDispatcher callback = new app.actions.ActionDispatcher(12, this);
        app.messaging.MessagingHelper domain = this.domain;
        java.util.concurrent.ScheduledExecutorService executor = (java.util.concurrent.ScheduledExecutorService) domain.third;
        executor.execute(new app.pairing.PairingUpdater(domain, mode, reselectable, selected, callback, 0));
    }

    public final void fetchUnitState(app.model.Unit auth, app.model.KeyRole role, java.util.function.Consumer callback) {
        app.pairing.NodeResponseHandler resultHandler = new app.pairing.NodeResponseHandler(callback, 0);
        app.messaging.MessagingHelper domain = this.domain;
        model.Network2 network = ((veldenia.ambi.model.Domain) domain.first).selectedNetwork;
        if (network != null) {
            app.model.Unit target = network.findUnitById(auth.deviceId);
            AccessResultCallback result = new app.pairing.AccessResultCallback(domain, target, resultHandler, 1);
            network.requireRole(role, result);
        } else {
            // Without a selected network the request is refused at once with the denial text, so
            // the consumer receives null.
            domain.postResult(new app.log.TextItem("Access denied."), resultHandler);
        }
    }

    public final boolean isForeignUnit(app.model.Unit allocated) {
        java.util.List liveList = (java.util.List) getLiveUnits().getValue();
        model.Network2 network = ((veldenia.ambi.model.Domain) domain.first).selectedNetwork;
        // Worked cases: a null unit, an empty live list, no selected network, or a unit whose
        // context is a different object than the selected network all count as foreign.
        if (allocated == null || liveList.isEmpty() || network == null || network != allocated.context) {
            return true;
        }
        return false;
    }

    public final void setSelectionCount(int count, boolean onlyEnabledUnits) {
        // Example: -3 clamps to 0, resetting mode to NONE and clearing selected; 1 gives RADIO and
        // 2 or more CHECKBOX, both taking onlyEnabledUnits as reselectable. An unchanged count
        // sends no update, even if onlyEnabledUnits differs.
        int clamped = Math.max(0, count);
        if (selectedCount != clamped) {
            selectedCount = clamped;
            if (clamped == 0) {
                mode = app.touch.IndicatorType.NONE;
                reselectable = false;
                selected.clear();
            } else if (clamped == 1) {
                mode = app.touch.IndicatorType.RADIO;
                reselectable = onlyEnabledUnits;
            } else {
                mode = app.touch.IndicatorType.CHECKBOX;
                reselectable = onlyEnabledUnits;
            }
            dispatchUpdate();
        }
    }
}
