package app.messaging;

import android.content.Intent;

/**
 * Does the work a delivered intent asks for, on the thread that calls it.
 */
public interface IntentWorker {
    void processIntent(Intent intent);
}
