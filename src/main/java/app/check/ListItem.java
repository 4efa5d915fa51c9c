package app.check;

/**
 * Base of the rows shown by the renderer lists (settings, controls, gateways, scenes, devices...).
 * A row is found again across list updates by equals and hashCode, which each row defines from its
 * content.
 */
public abstract class ListItem {

    protected ListItem() {
    }
}
