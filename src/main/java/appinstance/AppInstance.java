package appinstance;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One named Firebase app of the process: "[DEFAULT]" or a secondary app, with the application id
 * its stored data is keyed by.
 */
public final class AppInstance {
    public static final String DEFAULT_NAME = "[DEFAULT]";

    public final String name;
    public final String applicationId;
    public final AtomicBoolean deleted = new AtomicBoolean();

    public AppInstance(String name, String applicationId) {
        this.name = name;
        this.applicationId = applicationId;
    }

    /** Fails once the app was deleted. */
    public void ensureActive() {
        if (this.deleted.get()) {
            throw new IllegalStateException("FirebaseApp was deleted");
        }
    }

    /** The key the app's persisted data is stored under: its name and application id, each URL-safe Base64. */
    public String getKey() {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString(this.name.getBytes(StandardCharsets.UTF_8), flags) + "+"
                + Base64.encodeToString(this.applicationId.getBytes(StandardCharsets.UTF_8), flags);
    }
}
