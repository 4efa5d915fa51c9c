package app.model;

/**
 * What one vendor variant of the app allows and shows, as read from the "variant.base" config
 * table by VendorRegistry.
 */
public final class DomainEntry {
    public boolean visible;
    public final String label;
    /** null when the vendor has no update channel of its own */
    public final String updateChannel;
    public final boolean allowThemes;
    public final boolean allowAutoThemes;
    public final boolean helpLink;
    public final boolean welcome;
    public final boolean pplink;
    /** The long-range 125K network mode is offered (NetworkModeFragment); optional key, false when absent. */
    public boolean longRange;
    /** Help overlays end in a close label pinned to the bottom (GridHelpDialog); optional key, false when absent. */
    public boolean hasFooter;

    public DomainEntry(boolean visible, String label, String updateChannel, boolean allowThemes, boolean allowAutoThemes,
            boolean helpLink, boolean welcome, boolean pplink) {
        this.visible = visible;
        this.label = label;
        this.updateChannel = updateChannel;
        this.allowThemes = allowThemes;
        this.allowAutoThemes = allowAutoThemes;
        this.helpLink = helpLink;
        this.welcome = welcome;
        this.pplink = pplink;
    }

    @Override
    public String toString() {
        return "DomainEntry{" + this.label + ", visible=" + this.visible + ", updateChannel=" + this.updateChannel + "}";
    }
}
