/*
 * Reacts to a boot broadcast by getting the Injector from the Application and injecting this
 * receiver. It then opens the Casa activity as a home-category activity in a new task, but only
 * when a file named "gw" exists in the document directory. Injection and the file check run on
 * every broadcast, in that order.
 */
package veldenia.ambi;

import injection.Injector;

import app.log.DeviceLog;
import app.log.DocumentPathResolver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import veldenia.ambi.ui.Casa;

import java.io.File;

import java.util.Objects;

import app.listener.ResultProvider;

import text.StringFormat;

public class MyBroadcastReceiver extends BroadcastReceiver {

    /**
     * Set by injector.inject(this) inside onReceive; it is null until that call has run.
     */
    public DocumentPathResolver dirProvider;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        // The Application must implement ResultProvider; any other class ends in a
        // RuntimeException that names it.
        Application application = (Application) context.getApplicationContext();
        if (!(application instanceof ResultProvider)) {
            throw new RuntimeException(StringFormat.format(
                    application.getClass().getCanonicalName(),
                    " does not implement ", ResultProvider.class.getCanonicalName()));
        } else {
            ResultProvider injectedObject = (ResultProvider) application;
            Injector injector = injectedObject.getResult();
            Objects.requireNonNull(injector, String.format("%s.androidInjector() returned null", injectedObject.getClass()));
            injector.inject(this);
            DeviceLog.debug(this + " onReceive" + " context=" + context + " intent=" + intent + " extras=" + intent.getExtras());
            // Both the standard boot action and the quick-boot power-on action are accepted. The
            // "gw" check needs dirProvider, so it must stay after the inject call.
            if ((Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || "android.intent.action.QUICKBOOT_POWERON".equals(intent.getAction())) && new File(dirProvider.getDocumentDirectory(context), "gw").exists()) {
                Intent activityIntent = new Intent(context, Casa.class);
                activityIntent.addCategory(Intent.CATEGORY_HOME);
                // Required because the context handed to a receiver is not an Activity.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(activityIntent);
            }
        }
    }

}
