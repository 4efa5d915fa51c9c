package app.peers;

/** Selects the peer with the given address (ItemFilter kind 5). */
public final class PeerFilter {
    public final String address;

    public PeerFilter(String address) {
        this.address = address;
    }
}
