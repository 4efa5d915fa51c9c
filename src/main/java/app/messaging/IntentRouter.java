package app.messaging;

import android.content.Intent;

/**
 * Takes a delivered intent once the work started for it has finished, to release what held it.
 */
public interface IntentRouter {
    void route(Intent intent);
}
