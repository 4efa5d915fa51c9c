package app.messaging;

import android.content.Context;
import android.content.Intent;

/**
 * Hands a messaging intent (a new token, a message) to the app's own messaging service.
 */
public final class MessagingBroadcaster {
    public final Context context;

    public MessagingBroadcaster(Context context) {
        this.context = context;
    }

    public void send(Intent intent) {
        intent.setPackage(this.context.getPackageName());
        this.context.startService(intent);
    }
}
