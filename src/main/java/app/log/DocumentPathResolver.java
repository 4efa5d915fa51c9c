/*
 * Resolves and prepares a per-vendor folder under Documents. From API 29 on it uses app-specific
 * external storage, and before that the shared public Documents folder.
 */
package app.log;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import app.model.VendorInfoPair;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public final class DocumentPathResolver {
    public final VendorInfoPair location;

    public DocumentPathResolver(VendorInfoPair location) {
        this.location = location;
    }

    public final File getDocumentDirectory(Context context) {
        File externalFilesDir;
        if (Build.VERSION.SDK_INT >= 29) {
            externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        } else {
            externalFilesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        }
        // The folder is named after the vendor in lower case, using the English locale so the name
        // does not change with the device language.
        File file = new File(externalFilesDir, this.location.vendor.name().toLowerCase(Locale.ENGLISH));
        // mkdirs returns false when the folder already exists, so only a still-missing folder is
        // logged. The method carries on either way.
        if (!file.mkdirs() && !file.exists()) {
            DeviceLog.info("documentPath: failed to make dirs " + file);
        }
        // An empty .nomedia file tells media scanners to skip the folder. Any error creating it is
        // only logged.
        File file2 = new File(file, ".nomedia");
        if (!file2.exists()) {
            try {
                if (!file2.createNewFile()) {
                    DeviceLog.info("documentPath: failed to create new file");
                }
            } catch (IOException iOException) {
                DeviceLog.error("failed to create .nomedia in " + file.getAbsolutePath(), iOException);
            }
        }
        return file;
    }
}
