/*
 * Receives push messages and records them for Gcm to apply later; onCreate first injects the
 * service through the application's injector. A message whose "network" value is "w:closed" only
 * brings the Casa activity to the front as a home activity, and only when closedNetworkEnabled is
 * set and a "gw" file exists. Every other message raises Gcm.gcmCount, appends its network value
 * to Gcm.pendingIds and stores both.
 */
package veldenia.ambi.gcm;

import app.log.DeviceLog;
import app.log.DocumentPathResolver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import veldenia.ambi.ui.Casa;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;

import java.util.Map;
import java.util.Objects;

import app.listener.ResultProvider;

import injection.Injector;

import text.StringFormat;

public class GcmListenerService extends FirebaseMessagingService {
    public static boolean closedNetworkEnabled;
    public DocumentPathResolver storage;

    /**
     * Fails fast with a RuntimeException when the application is not a ResultProvider; injection
     * runs before super.onCreate().
     */
    @Override
    public final void onCreate() {
        Application application = getApplication();
        if (application instanceof ResultProvider) {
            ResultProvider injectorHolder = (ResultProvider) application;
            Injector injector = injectorHolder.getResult();
            Objects.requireNonNull(injector, String.format("%s.androidInjector() returned null", injectorHolder.getClass()));
            injector.inject(this);
            super.onCreate();
            return;
        }
        throw new RuntimeException(StringFormat.format(application.getClass().getCanonicalName(), " does not implement ", ResultProvider.class.getCanonicalName()));
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        // The data map holds only String values, without "google." and "gcm." keys, "from",
        // "message_type" and "collapse_key".
        Map data = remoteMessage.getData();
        DeviceLog.info("got message from " + from + " data=" + data);
        String network = (String) data.getOrDefault("network", null);
        if (network != null && network.equals("w:closed") && closedNetworkEnabled) {
            Context applicationContext = getApplicationContext();
            File file = new File(this.storage.getDocumentDirectory(getApplicationContext()), "gw");
            if (file.exists()) {
                Intent intent = new Intent(applicationContext, (Class<?>) Casa.class);
                intent.addCategory("android.intent.category.HOME");
                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, needed to start an activity from a
                // service context.
                intent.addFlags(268435456);
                applicationContext.startActivity(intent);
            }
            // The closed-network message returns here uncounted, whether or not the activity was
            // started.
            return;
        }
        File directory = this.storage.getDocumentDirectory(getApplicationContext());
        // Same lock as Gcm, so syncGcm reads the count and ids as a consistent pair. Example:
        // pendingIds "n:A" plus network "u:B" gives "n:A u:B". A message without a network only
        // raises the count, so syncGcm refreshes everything unless other prefixed ids are pending.
        synchronized (Gcm.syncLock) {
            Gcm.gcmCount++;
            if (network != null && !network.isEmpty()) {
                if (TextUtils.isEmpty(Gcm.pendingIds)) {
                    Gcm.pendingIds = network;
                } else {
                    Gcm.pendingIds = Gcm.pendingIds + " " + network;
                }
            }
            Gcm.storeGcmCount(directory);
        }
    }
}
