package common;

import android.content.Context;

/** The local and remote versions of a dynamically loaded module. */
public interface ValueSource {
    int getLocalVersion(Context context, String moduleId);

    int getRemoteVersion(Context context, String moduleId, boolean forceStaging);
}
