package info;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

/**
 * What a messaging request says about the app and the device's Play services: their versions and
 * which instance-id service answers. Values are read once and then kept; 0 and null mean "not read
 * yet".
 */
public final class AppInfo {
    public final Context context;
    public int versionCode;
    public Object versionName;
    public int appVersionCode;
    public int mode;

    public AppInfo(Context context) {
        this.context = context;
    }

    /** The installed package's info, or null when it is not installed. */
    public PackageInfo getPackageInfo(String packageName) {
        try {
            return this.context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("FirebaseMessaging", "Failed to find package " + e);
            return null;
        }
    }

    /** The app's own version code, as text. */
    public synchronized String getAppVersion() {
        if (this.appVersionCode == 0) {
            PackageInfo info = getPackageInfo(this.context.getPackageName());
            if (info != null) {
                this.appVersionCode = info.versionCode;
            }
        }
        return Integer.toString(this.appVersionCode);
    }

    /** Reads the app's version name into versionName. */
    public synchronized void loadVersionName() {
        PackageInfo info = getPackageInfo(this.context.getPackageName());
        if (info != null) {
            this.versionName = info.versionName;
        }
    }

    /** The version code of Play services on the device, 0 when it is missing. */
    public synchronized int getVersion() {
        if (this.versionCode == 0) {
            PackageInfo info = getPackageInfo("com.google.android.gms");
            if (info != null) {
                this.versionCode = info.versionCode;
            }
        }
        return this.versionCode;
    }

    /**
     * Which instance-id service answers: 0 none (Play services missing or without the send
     * permission), 1 a service, 2 a broadcast receiver.
     */
    public synchronized int getMode() {
        if (this.mode != 0) {
            return this.mode;
        }
        PackageManager packageManager = this.context.getPackageManager();
        if (packageManager.checkPermission("com.google.android.c2dm.permission.SEND", "com.google.android.gms") == PackageManager.PERMISSION_DENIED) {
            Log.e("FirebaseMessaging", "Google Play services missing or without correct permission.");
            return 0;
        }
        Intent serviceIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
        serviceIntent.setPackage("com.google.android.gms");
        List services = packageManager.queryIntentServices(serviceIntent, 0);
        if (services != null && !services.isEmpty()) {
            this.mode = 1;
            return 1;
        }
        Intent receiverIntent = new Intent("com.google.iid.TOKEN_REQUEST");
        receiverIntent.setPackage("com.google.android.gms");
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(receiverIntent, 0);
        if (receivers != null && !receivers.isEmpty()) {
            this.mode = 2;
            return 2;
        }
        Log.w("FirebaseMessaging", "Failed to resolve IID implementation package, falling back");
        this.mode = 2;
        return 2;
    }
}
