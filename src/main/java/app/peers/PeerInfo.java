package app.peers;

/** A peer seen by the app, known by its address (ItemFilter kind 5 matches it against a PeerFilter). */
public interface PeerInfo {
    String getAddress();
}
