/*
 * Handles uncaught exceptions by first writing a report to a "crash" file in the data directory,
 * with the time, app version, build time, thread and stack trace. If a "gw" file exists there, it
 * schedules Casa to start again in 5 seconds and finishes the activity. Finally it hands the
 * exception to the previous default handler, or finishes the activity and exits when there is
 * none.
 */
package app.lifecycle;

import app.log.DeviceLog;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Calendar;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
  public final Casa app;
  public final Thread.UncaughtExceptionHandler defaultHandler;
  public final Casa activity;
  public final Application application;

  public CrashHandler(Casa activity, Thread.UncaughtExceptionHandler defaultHandler) {
    this.app = activity;
    this.defaultHandler = defaultHandler;
    this.activity = activity;
    this.application = activity.getApplication();
  }

  @Override
  public void uncaughtException(Thread t, Throwable e) {
    DeviceLog.error("uncaughtException thread=" + t + " ex=" + e, e);

    // First save the crash, just so that it's not lost.
    try {
      File file = new File(app.domain.getDataDir(), "crash");
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      PrintStream out = new PrintStream(bytes);
      out.append(Calendar.getInstance().getTime().toString());
      out.append(": uncaught exception version=").append(app.getAppVersion()).append(" buildtime=")
          .append(UiUtils.buildTime()).append(" thread=").append(String.valueOf(t)).append(" ex=")
          .append(String.valueOf(e));
      out.append('\n');
      e.printStackTrace(out);
      out.flush();
      UiUtils.writeFile(file, bytes.toByteArray());
    } catch (Throwable saveError) {
      DeviceLog.error("saveCrash " + saveError, saveError);
    }

    if (activity != null && application != null && new File(app.domain.getDataDir(), "gw").exists()) {
      // Restart the application in 5 seconds.
      Intent intent = new Intent(activity, Casa.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      // Recent Android versions require a mutability flag on PendingIntents. RTC uses wall-clock
      // time, so the alarm is due at now plus 5000 ms but does not wake the device.
      PendingIntent pendingIntent = PendingIntent.getActivity(application.getBaseContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
      AlarmManager alarmManager = (AlarmManager) application.getBaseContext().getSystemService(Context.ALARM_SERVICE);
      alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 5000, pendingIntent);
      activity.finish();
    }

    // Delegation comes after the alarm is set, since the default handler usually ends the process.
    if (defaultHandler != null) {
      defaultHandler.uncaughtException(t, e);
    } else {
      if (activity != null) activity.finish();
      System.exit(0);
    }
  }
}
