package veldenia.ambi;

import android.app.Application;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import app.inject.AppComponent;
import app.listener.ResultProvider;
import app.log.DeviceLog;

import injection.Injector;

/**
 * The application: builds the app-wide AppComponent once and hands its injector to Casa,
 * GcmListenerService and MyBroadcastReceiver, which ask for it through ResultProvider.
 */
public class CasaApplication extends Application implements ResultProvider {

    public AppComponent component;

    public Injector injector;

    // The app's config table (application.conf among the app's resources): the vendor variants
    // under variant.base, read by VendorRegistry through the AppComponent.
    public Config q;

    @Override
    public void onCreate() {
        super.onCreate();
        this.q = ConfigFactory.load(getClassLoader());
        this.component = new AppComponent(this);
        this.injector = this.component.injector();
        DeviceLog.info("application created " + this);
    }

    @Override
    public final Injector getResult() {
        return this.injector;
    }
}
