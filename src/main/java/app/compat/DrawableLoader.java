package app.compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.io.File;

/** Files of the app that backups leave out. */
public final class DrawableLoader {
    private DrawableLoader() {
    }

    public static File getNoBackupDir(Context context) {
        return ContextCompat.getNoBackupFilesDir(context);
    }
}
