package app.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Reads consent settings from the app's manifest meta-data. */
public class ConsentChecker extends AnalyticsComponent {
    public ConsentChecker(DataCollectionSettings owner) {
        super(owner);
    }

    /** The setting's value in the manifest, or its default when the manifest has none. */
    public boolean isConsentGranted(String appId, ConsentParams params) {
        Context context = this.owner.context;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.containsKey(params.name)) {
                return metaData.getBoolean(params.name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            this.owner.logger.errorLog.log(e, "Failed to load metadata: Package name not found");
        }
        return params.defaultValue;
    }
}
