package storage;

import android.content.Context;

import app.heartbeat.HeartbeatStorage;
import providers.ValueProvider;

/** Opens the heartbeat storage of one persistence key when first asked for it. */
public final class HeartbeatStorageProvider implements ValueProvider {
    private final Context context;
    private final String persistenceKey;
    private HeartbeatStorage storage;

    public HeartbeatStorageProvider(Context context, String persistenceKey) {
        this.context = context;
        this.persistenceKey = persistenceKey;
    }

    @Override
    public synchronized Object get() {
        if (this.storage == null) {
            this.storage = new HeartbeatStorage(this.context, this.persistenceKey);
        }
        return this.storage;
    }
}
