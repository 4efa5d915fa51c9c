package app.heartbeat;

import java.util.List;

/** The days (yyyy-MM-dd, UTC) on which one user agent sent a heartbeat. */
public final class GattUpdate {
    public final String agent;
    public final List dates;

    public GattUpdate(String agent, List dates) {
        this.agent = agent;
        this.dates = dates;
    }
}
