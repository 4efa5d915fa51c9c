package app.core;

import app.model.Scene;
import app.model.SwitchListener;
import app.model.Unit;

import model.Network2;

import com.cronutils.model.Cron;
import com.cronutils.model.definition.CronDefinition;
import com.cronutils.parser.CronParser;

/**
 * Holds one object for others to reach through it, in these roles:
 * <ul>
 * <li>a delegate with a cached result: primary is the delegate (an ItemSpanProvider, say),
 * secondary what was last computed from it, cleared by the owner;</li>
 * <li>the presenter the pages of one scene share: primary (also scene, value and control, the
 * scene its editors control) is a copy of the scene, secondary the scene itself,
 * and the units picked on these pages join the copy; while the pages are open
 * (SceneTabsPage registers it) it follows the units' state, so a member takes the level it is set
 * to;</li>
 * <li>a cron parser: primary is the cron definition (cron-utils) that expressions are read by;</li>
 * <li>the views of a row or page: root, and its two child views as primary and secondary
 * (kinds 7 to 11), or a content view inside its root view (kind 10).</li>
 * </ul>
 */
public final class DelegatingHolder implements SwitchListener {

    public final int kind;
    public Object primary;
    public Object secondary;

    // the scene presenter
    public Object scene;
    public Object value;
    public Object control;

    // views
    public Object root;
    public Object rootView;
    public Object contentView;

    /**
     * A holder around the delegate, or the presenter of the given scene: its pages edit a copy
     * (primary), and "done" updates the given scene (secondary) from it.
     */
    public DelegatingHolder(Object primary) {
        this.kind = 0;
        if (primary instanceof Scene) {
            this.secondary = primary;
            primary = ((Scene) primary).getParent();
        }
        this.primary = primary;
        this.scene = primary;
        this.value = primary;
        this.control = primary;
    }

    /** A root view and its two child views. */
    public DelegatingHolder(Object root, Object primary, Object secondary, int kind) {
        this.kind = kind;
        this.root = root;
        this.rootView = root;
        this.primary = primary;
        this.secondary = secondary;
    }

    /** A content view and the root view that holds it (they may be the same view). */
    public DelegatingHolder(Object contentView, int kind, Object rootView) {
        this.kind = kind;
        this.contentView = contentView;
        this.rootView = rootView;
        this.root = rootView;
        this.primary = contentView;
        this.secondary = rootView;
    }

    // ---- the cron parser ----

    /** The expression read by the cron definition in primary; a malformed one throws IllegalArgumentException. */
    public Cron parseCron(String expression) {
        return new CronParser((CronDefinition) this.primary).parse(expression);
    }

    // ---- the scene presenter ----

    /** Picks the unit on the scene's pages: the scene copy takes it as a member. */
    public void addUnit(Unit unit) {
        ((Scene) this.primary).addMember(unit);
    }

    /** Drops the unit from the scene copy's members. */
    public void removeUnit(Unit unit) {
        ((Scene) this.primary).removeMember(unit);
    }

    public void addListener(Unit unit) {
        addUnit(unit);
    }

    /** A member of the scene copy takes the state its unit is set to, as on the photo page. */
    @Override
    public void onUnitStateChanged(Unit unit) {
        Scene scene = (Scene) this.primary;
        if (scene.hasMember(unit)) {
            scene.addMember(unit);
        }
    }

    /** Drops the unit if the scene copy has it as a member; any other unit is left alone. */
    public void removeChildIfAttached(Unit unit) {
        if (((Scene) this.primary).hasMember(unit)) {
            removeUnit(unit);
        }
    }

    /**
     * The title of the scene's pages: the scene's name with the number of its members (of the
     * network, when one is given), for example "Dinner (3)"; with none, the name alone.
     */
    public String describeWithCount(Network2 network) {
        String name = ((Scene) this.primary).name();
        int count = 0;
        for (Object unit : ((Scene) this.primary).getMemberUnits()) {
            if (network == null || ((Unit) unit).getNetwork() == network) {
                count++;
            }
        }
        return count > 0 ? name + " (" + count + ")" : name;
    }
}
