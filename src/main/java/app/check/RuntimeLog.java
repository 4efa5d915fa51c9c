/*
 * Debug and error logging under tags prefixed with "TRuntime.". Each message is formatted and
 * written only when Log.isLoggable allows that level for the prefixed tag.
 */
package app.check;

import android.util.Log;

public abstract class RuntimeLog {
  public static void logDebug(Object value, String input, String str) {
    String str3 = "TRuntime.".concat(input);
    if (Log.isLoggable(str3, Log.DEBUG)) {
      Log.d(str3, String.format(str, value));
    }
  }

  public static void logError(String str, String str2, Exception exception) {
    String str5 = "TRuntime.".concat(str);
    if (Log.isLoggable(str5, Log.ERROR)) {
      Log.e(str5, str2, exception);
    }
  }
}
