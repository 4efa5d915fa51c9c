/*
 * Counts push messages that arrived and applies them when the activity starts. The count and a
 * space-separated list of pending ids live in static fields shared with GcmListenerService under
 * syncLock, and are persisted as JSON in a "gcm_count" file in the document directory. onStart
 * checks Google Play services, requests the messaging token when they are available, reloads the
 * stored count and calls syncGcm. syncGcm resets and stores the count, then refreshes only the
 * listed networks and user, or every network and the user when no usable ids remain.
 */
package veldenia.ambi.gcm;


import model.Network2;

import app.log.DeviceLog;
import app.log.DocumentPathResolver;

import android.app.Dialog;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycle;

import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

import veldenia.ambi.util.UiUtils;

import com.google.firebase.messaging.FirebaseMessaging;

import app.hue.DispatchAdapter;

import errors.ErrorLog;

import java.io.File;
import java.util.Iterator;
import java.util.Objects;

import app.model.UserAccount;


import org.json.JSONObject;


import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

public class Gcm implements DefaultLifecycleObserver {
    public static int gcmCount;
    public static String pendingIds;
    /**
     * Guards gcmCount and pendingIds, which both this class and the messaging service read and
     * write.
     */
    public static final Object syncLock = new Object();
    public String registrationToken;
    public final Casa activity;
    public final Domain domain;
    public final DocumentPathResolver storage;

    public Gcm(Lifecycle lifecycle, Casa casa, Domain domain, DocumentPathResolver documentPathResolver) {
        this.activity = casa;
        this.domain = domain;
        this.storage = documentPathResolver;
        lifecycle.addObserver(this);
    }

    /**
     * Clears pendingIds first, so a missing or unreadable file (readJson giving null) yields 0 and
     * null ids, and a file without "ids" yields "". onStart calls it under syncLock because it
     * writes the shared field.
     */
    public final int loadGcmCount() {
        pendingIds = null;
        File file = new File(this.storage.getDocumentDirectory(this.activity), "gcm_count");
        JSONObject json = UiUtils.readJson(file);
        int count = 0;
        if (json != null) {
            count = json.optInt("gcmCount", 0);
            pendingIds = json.optString("ids", "");
        }
        return count;
    }

    /**
     * Writes the current statics; a null pendingIds removes the "ids" key in org.json, which
     * loadGcmCount later reads back as "". Failures are reported, not thrown.
     */
    public static void storeGcmCount(File file) {
        try {
            JSONObject json = new JSONObject();
            json.put("gcmCount", gcmCount);
            json.put("ids", pendingIds);
            UiUtils.writeJson(new File(file, "gcm_count"), json);
        } catch (Exception e) {
            ErrorLog.report("storeGcmCount ", e, e);
        }
    }

    public final void syncGcm() {
        String ids;
        boolean synced;
        // Snapshot and reset happen under the lock and are stored at once, so a message arriving
        // during the refresh counts toward the next sync instead of being lost.
        synchronized (syncLock) {
            if (gcmCount > 0) {
                DeviceLog.info("gcm syncing " + gcmCount);
                ids = pendingIds;
                gcmCount = 0;
                pendingIds = null;
                storeGcmCount(this.storage.getDocumentDirectory(this.activity));
                synced = true;
            } else {
                ids = null;
                synced = false;
            }
        }
        if (synced) {
            Domain domain = this.domain;
            if (ids != null) {
                // Space-separated "n:<network>" and "u:<user>" entries limit what gets refreshed.
                if (!ids.isEmpty() && (ids.startsWith("n:") || ids.startsWith("u:"))) {
                    for (String entry : ids.split(" ")) {
                        if (entry.startsWith("u:")) {
                            String userId = entry.substring(2);
                            if (domain.siteEnabled) {
                                UserAccount userAccount = domain.user;
                                if (userAccount != null && Objects.equals(userId, userAccount.uuid)) {
                                    if (domain.siteEnabled) {
                                        UserAccount current = domain.user;
                                        if (current != null) {
                                            domain.cloudConnector.getUser(current, new DispatchAdapter(7, domain));
                                        }
                                    }
                                }
                            }
                        } else {
                            if (entry.startsWith("n:")) {
                                entry = entry.substring(2);
                            }
                            Network2 network = domain.findNetworkById(entry);
                            if (network != null) {
                                network.synchronize(null);
                            }
                        }
                    }
                    // Skips the full refresh below once the listed entries are handled.
                    return;
                }
            }
            // Reached with null, empty or unprefixed ids: every network is synchronized and the
            // user refetched.
            Iterator it = domain.getNetworks().iterator();
            while (it.hasNext()) {
                ((Network2) it.next()).synchronize(null);
            }
            if (domain.siteEnabled) {
                UserAccount userAccount = domain.user;
                if (userAccount != null) {
                    domain.cloudConnector.getUser(userAccount, new DispatchAdapter(7, domain));
                }
            }
        }
    }

    @Override
    public final void onStart(LifecycleOwner owner) {
        boolean available = false;
        try {
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            int minVersion = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            Casa casa = this.activity;
            int status = availability.isGooglePlayServicesAvailable(casa, minVersion);
            // 0 is ConnectionResult.SUCCESS; 1, 2, 3 and 9 are SERVICE_MISSING,
            // SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED and SERVICE_INVALID, for which an
            // error dialog is shown only when the domain enables Google Play services.
            if (status == 0) {
                available = true;
            } else if (status == 1 || status == 2 || status == 3 || status == 9) {
                if (this.domain.googlePlayServicesEnabled) {
                    Dialog errorDialog = availability.getErrorDialog(casa, status, 9000, null);
                    if (errorDialog != null) {
                        errorDialog.show();
                    }
                }
            } else {
                DeviceLog.info("This device is not supported.");
            }
        } catch (Throwable th) {
            DeviceLog.error("checkPlayServices throw " + th, th);
        }
        if (available) {
            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
            // The token arrives asynchronously, and its listener runs on the main thread.
            Task task = firebaseMessaging.getToken();
            DispatchAdapter listener = new DispatchAdapter(5, this);
            task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
        } else {
            DeviceLog.info("No valid Google Play Services APK found.");
        }
        // Reloading from the file picks up counts the service stored, even ones written by an
        // earlier process.
        synchronized (syncLock) {
            gcmCount = loadGcmCount();
        }
        syncGcm();
    }
}
