package badges;

/** A badge's state as a row shows it: the number it carries and whether it is shown. */
public final class BadgeState {
    public final int count;
    public final boolean visible;

    public BadgeState(int count, boolean visible) {
        this.count = count;
        this.visible = visible;
    }
}
