package registry;

import android.content.Context;

/** Reports one value about the platform the app runs on, read from the context. */
public interface Reporter {
    String getSystemInfo(Context context);
}
