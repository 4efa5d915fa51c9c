package model;

/**
 * Changes of a network that are still pending. An edit page clears the emergency change when a
 * switch's emergency action is given another type.
 */
public final class NetworkChanges {
    /** An emergency change is pending; nothing sets this yet. */
    public boolean emergency;

    public void clearEmergency() {
        emergency = false;
    }
}
