package tasks;

import app.cloud.network.ResultCallback;
import app.log.Callback;
import app.log.DeviceLog;
import app.log.DisplayUtils;
import app.log.TextItem;
import app.model.Cell;
import app.model.Controller;
import app.model.RootNode;
import app.model.Scene;
import app.model.Unit;
import app.ui.listeners2.SceneItemActionHandler;
import model.Network2;
import veldenia.ambi.pages.OnDismissCallback;
import veldenia.ambi.pages.SceneFilter;
import veldenia.ambi.pages.UnitMatcher;

/**
 * Small callbacks that hold nothing but their kind. Kind 14 answers the delete icon of a scene item
 * where scenes are only shown; 15 the result of a queued unit access; 19 and 20 pick the cells a
 * unit or unit-element action may target; 21, 22 and 23 the results of gateway requests; 24, 27
 * and 28 the dismissal of a popup menu; 25 and 29 the networks whose units may be added; 26 a new
 * schedule event coming back from the event page.
 */
public final class ActionFilter implements OnDismissCallback, UnitMatcher, SceneFilter, Callback,
        ResultCallback, veldenia.ambi.pages.ResultCallback, SceneItemActionHandler {
    public final int kind;

    public ActionFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public void onDismiss() {
        DeviceLog.debug("popup " + kind + " dismissed");
    }

    /** Kinds 25 and 29: only networks that are loaded and reachable can lend units. */
    @Override
    public boolean matches(Network2 network) {
        return network != null && network.isAccessible();
    }

    /**
     * Kind 19 accepts the units a Control unit action switches and dims (a level control), kind 20
     * units that have controls of their own.
     */
    @Override
    public boolean accepts(Cell cell) {
        Unit unit = cell.unit;
        if (unit == null || unit.mode == null) {
            return false;
        }
        if (kind == 19) {
            return unit.isDimmable();
        }
        return !unit.mode.getControlsSorted().isEmpty();
    }

    /** Kind 15: the queued access for a unit has finished. */
    @Override
    public void onResult(DisplayUtils result) {
        if (result instanceof TextItem) {
            DeviceLog.warn("unit access failed: " + ((TextItem) result).text);
        } else {
            DeviceLog.info("unit access done");
        }
    }

    /** Kinds 21 (gateway fetch), 22 (time settings export), 23 (reboot schedule); 8 is success. */
    @Override
    public void onResult(int status, Object data) {
        String what = kind == 21 ? "gateway fetch" : kind == 22 ? "time settings export" : "reboot schedule update";
        if (status == 8) {
            DeviceLog.info(what + " done");
        } else {
            DeviceLog.warn(what + " failed with status " + status);
        }
    }

    /**
     * Kind 26: a new event is stored in the network it was made for; a site event is attached to
     * each network of its site, which keeps a copy.
     */
    @Override
    public void onResult(Controller controller) {
        if (controller == null) {
            return;
        }
        if (controller.owner != null) {
            controller.owner.addEvent(controller);
        } else if (controller instanceof RootNode && ((RootNode) controller).tree != null) {
            for (Object network : ((RootNode) controller).tree.networks) {
                controller.onAttached((Network2) network);
            }
        }
    }

    /** Kind 14: scenes listed here are only shown, so their delete icon removes nothing. */
    @Override
    public void handleItem(Scene item) {
        DeviceLog.debug("scene " + item.name + " is not removable here");
    }
}
