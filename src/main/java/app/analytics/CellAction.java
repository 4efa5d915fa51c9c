package app.analytics;

import java.util.concurrent.atomic.AtomicBoolean;

/** Set once the deferred deep link request has been answered, so it is not asked again. */
public final class CellAction extends AnalyticsComponent {
    public final AtomicBoolean enabled = new AtomicBoolean(false);

    public CellAction(DataCollectionSettings owner) {
        super(owner);
    }
}
