package delegate;

/** One menu panel of an activity delegate: the window feature it belongs to, its menu, and whether it is open. */
public final class PanelState {
    public int featureId;
    public Object menu;
    public boolean open;

    public PanelState(int featureId) {
        this.featureId = featureId;
    }
}
