package app.restore;

/**
 * A listener session let go of its selection; the page tells that the nodes are being saved.
 */
public final class RestoreSaving extends RestoreEvent {
}
