package veldenia.ambi.gcm;

import K4.c_2;

import app.log.DeviceLog;
import app.log.DocumentPathResolver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.text.TextUtils;

import veldenia.ambi.ui.Casa;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;

import app.check.D6;

import t.b_2;
import t.k_2;

import text.StringFormat;

public class GcmListenerService extends FirebaseMessagingService {
    public static boolean closedNetworkEnabled;
    public DocumentPathResolver storage;

    /**
     * Fails fast with a RuntimeException when the application is not a k5.b_2; injection runs
     * before super.onCreate().
     */
    @Override
    public final void onCreate() {
        Application application = getApplication();
        if (application instanceof k5.b_2) {
            k5.b_2 injectorHolder = (k5.b_2) application;
            c_2 injector = injectorHolder.a();
            D6.a(injector, "%s.androidInjector() returned null", injectorHolder.getClass());
            injector.u(this);
            super.onCreate();
            return;
        }
        throw new RuntimeException(StringFormat.format(application.getClass().getCanonicalName(), " does not implement ", k5.b_2.class.getCanonicalName()));
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public final void c(RemoteMessage remoteMessage) {
        String from = remoteMessage.p.getString("from");
        // The data map is built once and cached: only String values, excluding "google." and
        // "gcm." keys, "from", "message_type" and "collapse_key".
        if (remoteMessage.q == null) {
            b_2 map = new b_2();
            BaseBundle bundle = remoteMessage.p;
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    String text = (String) value;
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                        map.put(key, text);
                    }
                }
            }
            remoteMessage.q = map;
        }
        k_2 data = remoteMessage.q;
        DeviceLog.info("got message from " + from + " data=" + data);
        String network = (String) data.getOrDefault("network", null);
        // A "w:closed" message with the flag set is never counted. It only brings Casa up, and
        // only if the "gw" file exists. 268435456 is FLAG_ACTIVITY_NEW_TASK, needed to start an
        // activity from a service.
        if (network != null && network.equals("w:closed") && closedNetworkEnabled) {
            Context applicationContext = getApplicationContext();
            File file = new File(this.storage.getDocumentDirectory(getApplicationContext()), "gw");
            if (file.exists()) {
                Intent intent = new Intent(applicationContext, (Class<?>) Casa.class);
                intent.addCategory("android.intent.category.HOME");
                intent.addFlags(268435456);
                applicationContext.startActivity(intent);
            }
            return;
        }
        File directory = this.storage.getDocumentDirectory(getApplicationContext());
        // Counted and appended space-separated under the lock, then persisted for Gcm.syncGcm. For
        // example, "n:a" then "u:b" gives "n:a u:b"; duplicates are kept.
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
