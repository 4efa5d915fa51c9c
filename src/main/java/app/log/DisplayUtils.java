/*
 * Static UI and platform helpers: most methods branch on the shared model's ordinal to pick
 * shapes, sides, brightness curves, style flags and color filters, so changing model changes every
 * later result. Other helpers build and check Bluetooth permission lists, pack dotted version
 * strings into an int, and load a configuration from assets.
 */
package app.log;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.LightingColorFilter;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.check.ConfigReader;
import app.config.FirmwareGrade;
import app.model.Vendor;
import app.ui.listeners2.Shape;

import veldenia.ambi.util.UiUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class DisplayUtils {
  // Selects the per-model UI variants; the checks below go by the model's ordinal.
  public static Vendor model = Vendor.Veldenia;

  public static void removeItemDecorations(RecyclerView v) {
    // Decorations are removed from the last index down, so each removal leaves the indices still
    // to visit unchanged.
    if (v.getItemDecorationCount() > 0)
      for (int i = v.getItemDecorationCount()-1; i >= 0; i--)
        v.removeItemDecoration(v.getItemDecorationAt(i));
  }

  public static Shape getShape() {
    switch (model.ordinal()) {
    case 39:
    case 42:
      return Shape.SQUARE;
    default:
      return Shape.ROUND;
    }
  }

  public static Side getAlignment() {
    switch (model.ordinal()) {
    case 4:
    case 30:
    case 33:
      return Side.RIGHT;
    default:
      return Side.LEFT;
    }
  }

  /**
   * Maps number linearly onto a narrower band; for example 0.5 gives 0.7 by default and 0.8 for
   * ordinal 4, while ordinal 11 ignores number and always returns 1.0.
   */
  public static float brightenScale(float number) {
    switch (model.ordinal()) {
    case 4:
      return number * 0.4f + 0.6f;
    case 11:
      return 1.0f;
    default:
      return number * 0.6f + 0.4f;
    }
  }

  /**
   * Same shape as brightenScale with a flatter curve: 0.5 gives 0.8 by default and 0.9 for ordinal
   * 4, and ordinal 11 always gives 1.0.
   */
  public static float dimScale(float number) {
    switch (model.ordinal()) {
    case 11:
      return 1.0f;
    case 4:
      return 0.2f * number + 0.8f;
    default:
      return 0.4f * number + 0.6f;
    }
  }

  public static boolean isStandard() {
    return model.ordinal() != 4;
  }

  public static boolean isLegacy() {
    int ordinal = model.ordinal();
    // Every ordinal that is not standard (4) also counts as not legacy; the four ordinals of
    // isTallDevice are among the exclusions.
    return isStandard() && ordinal != 30 && ordinal != 33 && ordinal != 36 && ordinal != 38 && ordinal != 41;
  }

  public static boolean isDarkStyle() {
    int ordinal = model.ordinal();
    return ordinal == 4 || ordinal == 6 || ordinal == 20 || ordinal == 29
        || ordinal == 31 || ordinal == 25 || ordinal == 26;
  }

  public static boolean isSpecialDevice() {
    int ordinal = model.ordinal();
    return ordinal == 15 || ordinal == 25;
  }

  public static boolean isTallDevice() {
    int ordinal = model.ordinal();
    return ordinal == 30 || ordinal == 36 || ordinal == 38 || ordinal == 41;
  }

  /**
   * From Android 12 (S) the list holds the scan and connect runtime permissions; below it, the
   * older Bluetooth permission plus fine and coarse location.
   */
  public static ArrayList <String> getBluetoothPermissions() {
    ArrayList <String> permissions = new ArrayList <>();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
      permissions.addAll(Arrays.asList(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN));
    else
      permissions.addAll(Arrays.asList(Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION,
          Manifest.permission.ACCESS_COARSE_LOCATION));

    return permissions;
  }

  /**
   * Returns only the permissions not yet granted; an empty argument list gives an empty array.
   */
  public static String[] getMissingPermissions(Activity activity, String ... perms) {
    ArrayList <String> result = new ArrayList <>();
    for (String perm : perms) {
      if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED)
        result.add(perm);
    }
    return result.toArray(UiUtils.EMPTY_STRINGS);
  }

  public static boolean hasPermissions(Activity activity, String ... perms) {
    boolean result = true;
    for (String perm : perms)
      result = result && ContextCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED;

    return result;
  }

  /**
   * Keeps the text before the first space, then shifts eight bits left per dot-separated part; for
   * "1.2.3 beta" the result is ((1 << 8 | 2) << 8) | 3, which is 66051. A part above 255 overlaps
   * the part before it.
   */
  public static int parseVersionCode(String versionName) {
    versionName = versionName.trim();
    int space = versionName.indexOf(' ');
    if (space != -1)
      versionName = versionName.substring(0, space);

    int result = 0;
    for (int i = 0; i < versionName.length();) {
      int n = versionName.indexOf('.', i);
      if (n == -1)
        n = versionName.length();

      String part = versionName.substring(i, n);
      result <<= 8;
      result |= UiUtils.parseDigits(part, 10);
      i = n + 1;
    }
    return result;
  }

  /**
   * Returns null for every model not listed, so callers must accept having no filter.
   */
  public static LightingColorFilter getColorFilter() {
    switch (model.ordinal()) {
    case 15:
    case 18:
    case 21:
    case 25:
    case 26:
    case 27:
    case 28:
    case 31:
    case 35:
    case 38:
      return UiUtils.FILTER_LIGHT;
    case 34:
      return UiUtils.FILTER_LEGACY;
    case 32:
      return UiUtils.FILTER_DARK;
    default:
      return null;
    }
  }

  public static FirmwareGrade loadConfiguration(AssetManager assets, String filename) {
    Reader reader = null;
    InputStream stream = null;
    try {
      stream = assets.open(filename);
      reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
      // Exceptions other than IOException from the reader pass through unchanged; an IOException
      // is rethrown unchecked with the file name.
      return ConfigReader.read(reader);
    } catch (IOException e) {
      throw new RuntimeException("Failed to read configuration file " + filename + " from assets", e);
    } finally {
      // Reader and stream are closed separately, so the stream is still closed if the reader was
      // never created; close failures are only logged, so they never replace the returned value or
      // the pending exception.
      if (reader != null)
        try {
          reader.close();
        } catch (IOException e) {
          DeviceLog.error("failed closing configuration reader", e);
        }
      if (stream != null)
        try {
          stream.close();
        } catch (IOException e) {
          DeviceLog.error("failed closing configuration stream", e);
        }
    }
  }
}
