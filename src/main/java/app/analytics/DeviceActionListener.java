package app.analytics;

import android.content.Intent;

/** The service that ran an upload request: told when the last one is done. */
public interface DeviceActionListener {
    /** True when startId is the service's last outstanding start (it stops itself then). */
    boolean isLastRequest(int startId);

    /** Releases the wake lock that came with the intent. */
    void finishIntent(Intent intent);
}
