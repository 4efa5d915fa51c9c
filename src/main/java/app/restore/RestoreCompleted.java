package app.restore;

import java.util.Collection;

/**
 * A run finished with these device records; warning asks the page to add its warning.
 */
public final class RestoreCompleted extends RestoreEvent {
    public final Collection results;
    public final boolean warning;

    public RestoreCompleted(Collection results, boolean warning) {
        this.results = results;
        this.warning = warning;
    }
}
