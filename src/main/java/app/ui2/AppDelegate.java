package app.ui2;

import android.content.Context;

/**
 * The activity delegate state that the night-mode sources in ComponentBase read: context is the
 * context their broadcast receiver is registered with.
 */
public class AppDelegate {
    public Context context;
}
