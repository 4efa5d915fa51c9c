/*
 * Hosts the app's main activity: onCreate fills its fields through the injector that the
 * Application supplies, and a static field points at the latest instance. onCreate resets static
 * UI flags, builds cloud streams from the domain's foreign gateway entries and starts a permission
 * check. onStart registers two broadcast receivers and a crash handler, and onStop unregisters
 * both receivers. onSaveInstanceState and onRestoreInstanceState carry the opened network id and
 * the last network name. Permission requests queue DoneCallbacks, and onRequestPermissionsResult
 * drains them. The rest covers back-key routing, sending certain view intents to AboutPage,
 * diagnostics JSON, a user-agent string and window styling on each fragment attach.
 */
package veldenia.ambi.ui;




import veldenia.ambi.pages.GridHelpDialog;
import model.Network2;
import app.model.Scene;
import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import injection.Injector;

import app.window.Api30WindowInsetsController;
import app.window.LegacyWindowInsetsController;

import app.log.DeviceLog;
import app.log.DisplayUtils;

import app.bluetooth.gatt.DoneCallback;
import app.bluetooth.gatt.ResultCallback;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.gateway.cloud.GatewayConnector;
import veldenia.ambi.gateway.cloud.RigadoConnector;
import veldenia.ambi.gateway.hue.HueConnector;
import veldenia.ambi.gateway.remote.CloudStream;
import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.AboutPage;
import veldenia.ambi.pages.PageActionBar;
import veldenia.ambi.pages.UI;
import veldenia.ambi.util.UiUtils;

import app.coroutine.JobCanceller;

import app.model.VendorInfoPair;
import app.model.VendorRegistry;

import app.lifecycle.ConnectivityReceiver;
import app.lifecycle.CrashHandler;

import app.ui2.HostActivity;

import app.listener.ResultProvider;

import app.window.SystemBarsController;
import androidx.core.view.SoftwareKeyboardControllerCompat;

import text.StringFormat;

import metrics.Metrics;
import metrics.MetricsCalculator;

import sizeclass.SizeClass;
import sizeclass.WidthClass;

import com.google.firebase.analytics.FirebaseAnalytics;


import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Casa extends HostActivity implements ResultProvider, ActivityCompat.OnRequestPermissionsResultCallback,
    FragmentOnAttachListener {

  /**
   * Set in the constructor, so it always refers to the most recently constructed Casa;
   * ensurePermissions and getSetupState read it rather than this.
   */
  public static Casa instance;

  public Injector injector;

  public ConnectivityManager connectivityManager;
  public LocationManager locationManager;

  public TelephonyManager telephonyManager;
  public BluetoothAdapter bluetoothAdapter;
  public NfcAdapter nfcAdapter;

  public JobCanceller sharedHelper;
  public VendorRegistry configStore;
  public VendorInfoPair appMode;
  /** The variant's flags, appMode.vendorInfo: the injector sets both together. */
  public app.model.DomainEntry config;

  public UI ui;

  public Domain domain;
  public BluetoothConnector bluetoothConnector;
  public CloudConnector cloudConnector;
  public HueConnector hueConnector;
  public RigadoConnector rigadoConnector;
  public GatewayConnector gatewayConnector;
  public CloudStream cloudStream;

  /**
   * True from onRestart until the next onResume or onStop clears it; onCreate also resets it.
   */
  public boolean restarting;

  public Object pendingTag;

  /**
   * Maps a stream name to its CloudStream. createCloudStream fills it, a repeated name replaces
   * the earlier stream, and onCreate clears it.
   */
  public final HashMap cloudStreams;
  /**
   * DoneCallbacks waiting for the permission result with request code 100;
   * onRequestPermissionsResult calls and removes every entry.
   */
  public final ArrayList permissionCallbacks;

  /**
   * Registered in onStart and unregistered in onStop, so it is live only between those two calls.
   */
  public final ConnectivityReceiver connectivityReceiver;
  public final ConnectivityReceiver shutdownReceiver;

  public Casa() {
    // AppCompatActivity's constructor registers the "androidx:appcompat" saved state provider and
    // the listener that installs its delegate.
    super();

    this.cloudStreams = new HashMap();
    this.permissionCallbacks = new ArrayList();
    this.connectivityReceiver = new ConnectivityReceiver(0, this);
    this.shutdownReceiver = new ConnectivityReceiver(1, this);

    // A recreated activity overwrites this static, so code reading Casa.instance sees the new
    // instance from then on.
    Casa.instance = this;
  }

  public final String getAppVersion() {
    try {
      return this.getPackageManager()
          .getPackageInfo(this.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException ex) {
      DeviceLog.error("appVersion " + ex, ex);

      // A fixed fallback string is used when the package lookup fails, so getUserAgent still gets
      // a version.
      return "20241007";
    }
  }

  public final synchronized void requestAppPermissions(
      DoneCallback callback, String[] permissions) {
    // Passing true means the callback gets true at once when nothing is missing.
    this.ensurePermissions(callback, permissions, true);
  }

  public final synchronized void ensurePermissions(DoneCallback callback,
      String[] permissions, boolean required) {
    // Holds the permissions still missing, and only these are requested.
    String t[];

    // A null or empty array switches to a default set: camera, storage, both location permissions
    // and the Bluetooth permissions.
    if(permissions != null && permissions.length > 0) {
      t = DisplayUtils.getMissingPermissions(Casa.instance, permissions);
    }
    else {
      Casa casa = Casa.instance;

      ArrayList requiredPermissions = new ArrayList();
      requiredPermissions.add("android.permission.CAMERA");
      requiredPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");

      String location[] = new String[2];
      location[0] = "android.permission.ACCESS_FINE_LOCATION";
      location[1] = "android.permission.ACCESS_COARSE_LOCATION";
      requiredPermissions.addAll(Arrays.asList(location));

      requiredPermissions.addAll(DisplayUtils.getBluetoothPermissions());

      t = DisplayUtils.getMissingPermissions(casa,
          (String[])requiredPermissions.toArray(UiUtils.EMPTY_STRINGS));
    }

    // When anything is missing, the callback waits in permissionCallbacks and later receives the
    // grant outcome instead of the required flag.
    if(t.length > 0) {
      this.permissionCallbacks.add(callback);

      ActivityCompat.requestPermissions(this, t, 100);
    }
    else {
      // No request is made here; the callback gets the caller's required flag, which is true from
      // requestAppPermissions and false from onCreate.
      callback.onDone(required);
    }
  }

  public final CloudStream createCloudStream(String name, String value) {
    // A null name or value returns null without logging.
    if(value != null && name != null) {
      URI uri;
      try {
         uri = new URI(value);
        if(!uri.isAbsolute()) {
          URI absolute = new URI("http://" + value);
          uri = absolute;
        }

        String scheme = uri.getScheme();
        if(scheme != null && !scheme.isEmpty() && (scheme.equals("http")
            || scheme.equals("https") || scheme.equals("ws") || scheme
            .equals("wss"))) {

          DeviceLog.info("created stream " + name + ", " + uri);

          CloudStream stream = new CloudStream(this.getLifecycle(), this.domain, uri);
          this.cloudStreams.put(name, stream);
          return stream;
        }
        else {
          return null;
        }
      } catch (URISyntaxException ex) {
        DeviceLog.error("createFor(" + name + "," + value + "): " + ex, ex);
        return null;
      }
    }
    else {
      return null;
    }
  }

  public final String getBluetoothName() {
    if(this.bluetoothConnector != null
        && this.bluetoothConnector.getCentralState() > 0) {
      try {
        return this.bluetoothAdapter != null ? this.bluetoothAdapter.getName()
            : Build.MODEL;
      } catch (SecurityException ex) {
        // A SecurityException from getName falls through to the device model below.
        DeviceLog.error(this + " missing BT permission", ex);
      }
    }

    return Build.MODEL;
  }

  public final void appendDiagnostics(JSONObject obj) {
    // Any JSONException from the puts is logged, and the keys already added stay in obj.
    try {
      obj.put("client", this.getUserAgent());
      this.domain.buildDiagnostics(obj);

      if(this.bluetoothConnector != null) {
        this.bluetoothConnector.addDiagnostics(obj);
      }

      if(this.hueConnector.supportsDiscovery()) {
        this.hueConnector.buildDiagnostics(obj);
      }

      obj.put("notificationsEnabled", this.domain != null
          && this.domain.sessionTag != null);

      ConnectivityManager cm = (ConnectivityManager) this.getSystemService(
          "connectivity");
      NetworkInfo network = cm.getActiveNetworkInfo();

      // wifiReachability needs the active network to be connected and of type 1;
      // internetReachability needs only a connected network.
      obj.put("wifiReachability", network != null
          && network.getType() == 1 && network.isConnected());
      obj.put("internetReachability", network != null && network
          .isConnected());
    } catch (JSONException ex) {
      DeviceLog.error(this + " buildDiagnostics " + ex, ex);
    }
  }

  public final boolean isFinishingOrDestroyed() {
    return this.isFinishing() || this.isDestroyed();
  }

  // 1: Bluetooth permissions missing, 2: location off, 3: Bluetooth off, 4: ready
  public final int getSetupState() {
    String[] requiredPermissions = DisplayUtils.getMissingPermissions(
        Casa.instance,
        (String[])DisplayUtils.getBluetoothPermissions().toArray(
            UiUtils.EMPTY_STRINGS));

    if(requiredPermissions.length > 0) {
      return 1;
    }
    else {
      // State 2 needs a non-null location manager with both the gps and network providers
      // disabled; a null manager skips straight to the Bluetooth check.
      if(this.locationManager != null && !this.locationManager
          .isProviderEnabled("gps") && !this.locationManager
          .isProviderEnabled("network")) {

        return 2;
      }
      else {
        // A null adapter counts as Bluetooth off and yields 3.
        return this.bluetoothAdapter != null && this.bluetoothAdapter
            .isEnabled() ? 4 : 3;
      }
    }
  }

  /**
   * Whether pairing skips the long-range check on a unit's CPU type (NearestDevicePage). The code
   * holds no switch of its own for this; it follows the saved experimental-features setting.
   */
  public final boolean ignoresCpuType() {
    return this.domain != null && this.domain.devFeaturesEnabled > 0;
  }

  public final boolean isTabletLayout() {
    Metrics metrics = MetricsCalculator.INSTANCE.computeCurrent(this);

    int width = metrics.getBounds().width();
    int height = metrics.getBounds().height();

    // Any width class other than COMPACT counts as a tablet, whatever the height class.
    SizeClass sizeClass = SizeClass.compute(width,
        this.getResources().getDisplayMetrics().density, height);
    if(sizeClass.widthClass != WidthClass.COMPACT) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Keeps a marker file "gw" in the domain's data dir in step with the networks: it exists only
   * while some network reports gatewayImageIndex() of 3.
   */
  public final void updateGatewayMarker() {

    File f = new File(this.domain.getDataDir(), "gw");

    Iterator iterator = ((ArrayList) this.domain.getNetworks()).iterator();

    // The loop exits in one of two ways: the list runs out, which deletes the marker, or a
    // matching network stops the loop, which falls through to creating it.
    do {
      if(!iterator.hasNext()) {
        if(f.exists()) {
          boolean ok = f.delete();
          if(ok) {
            DeviceLog.info("deleted " + f);
          }
          else {
            DeviceLog.info("failed to delete " + f);
          }
        }

        return;
      }

    } while(((Network2) iterator.next()).gatewayImageIndex() != 3);

    try {
      // An existing marker is left untouched, so repeated calls only log when they create the
      // file.
      if(!f.exists()) {
        boolean created = f.createNewFile();
        if(created) {
          DeviceLog.info("created " + f);
        }
      }
    } catch (IOException ex) {
      DeviceLog.error("failed to create " + f + ": " + ex, ex);
    }
  }

  public final void restartApp() {
    DeviceLog.info("startOver");

    // recreate builds a new instance, so onCreate's resets of static flags and caches run again.
    this.recreate();
  }

  public final UI getUi() {
    UI current = this.ui;
    return current;
  }

  public final String getUserAgent() {
    // Spaces are replaced only in the device part: vendor V, version 1.2, maker "Maker Co", model
    // "Phone 5", release 14 give "V/1.2 Maker_Co_Phone_5/14".
    return this.appMode.vendor.name() + "/"
        + this.getAppVersion() + " "
        + (Build.MANUFACTURER + "_" + Build.MODEL + "/" + Build.VERSION.RELEASE)
        .replace(" ", "_");
  }

  @Override
  public final Injector getResult() {
    return this.injector;
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode,
      Intent intent) {
    DeviceLog.info("onActivityResult request code = " + requestCode
        + ", intent = " + intent);

    BluetoothConnector connector;
    // Request codes 1 and 2 are consumed here only while a Bluetooth connector exists; otherwise
    // they reach the superclass.
    if((connector = this.bluetoothConnector) != null
        && (requestCode == 1 || requestCode == 2)) {

      if(requestCode == 1) {
        // A canceled result (0) marks the enable request as pending on the connector instead of
        // starting Bluetooth.
        if(resultCode == 0) {
          DeviceLog.info("REQUEST_ENABLE_BT canceled");
          connector.m_enablePending = true;
        }
        else {
          try {
            // Any Throwable from starting Bluetooth is logged, so a failure here does not escape
            // the activity callback.
            connector.startBluetooth(false);
          } catch (Throwable ex) {
            DeviceLog.error(
                connector + " handleActivityResult initialize " + ex, ex);
          }
        }
      }
      else {
        if(requestCode == 2) {
          DeviceLog.info(connector + " location request " + resultCode);
        }
      }

      return;
    }
    else {
      super.onActivityResult(requestCode, resultCode, intent);
    }
  }

  @Override
  public final void onAttachedToWindow() {
    DeviceLog.info("onAttachedToWindow");
    super.onAttachedToWindow();
  }

  @Override
  public final void onConfigurationChanged(Configuration configuration) {

    // The UI is rescaled for the vendor before the superclass handles the new configuration.
    this.ui.changeScale(this.domain.getVendorId(), false);

    super.onConfigurationChanged(configuration);

    DeviceLog.info("configuration changed " + configuration);
  }

  @Override
  public final void onCreate(Bundle bundle) {
    UiUtils.trace("onCreate");

    Application application = this.getApplication();
    // The Application must implement ResultProvider, because the injector for this activity comes
    // from it.
    if(!(application instanceof ResultProvider)) {
      throw new RuntimeException(
          StringFormat.concat(application.getClass().getCanonicalName(),
              " does not implement ", ResultProvider.class.getCanonicalName()));
    }
    else {

      ResultProvider provider = (ResultProvider)application;
      Injector factory = provider.getResult();

      Objects.requireNonNull(factory, String.format("%s.androidInjector() returned null",
          provider.getClass()));

      // Injection runs before super.onCreate and before any use of domain or ui in this method.
      factory.inject(this);

      if(this.isTabletLayout()
          && Settings.System.getInt(this.getContentResolver(),
          "accelerometer_rotation", 0) == 1) {
        this.setRequestedOrientation(4);
      }

      // Only previousNetwork is read from the saved bundle here; onRestoreInstanceState restores
      // the opened network later.
      if(bundle != null) {
        String previousNetwork;
        if((previousNetwork = bundle.getString("previousNetwork"))
            != null) {

          UI.lastNetworkName = previousNetwork;
        }
      }

      // The saved bundle is not passed on, so the superclass restores no saved state from it.
      super.onCreate(null);

      DeviceLog.debug("onCreate " + bundle);

      // These statics outlive an activity instance, so each new instance resets them and empties
      // the scene icon cache.
      UiUtils.initialized = false;
      GridHelpDialog.isShowing = false;
      this.restarting = false;

      Arrays.fill(Scene.iconCache, null);

      // A default stream with no URI is kept apart from the named streams, and the map is emptied
      // before it is rebuilt.
      this.cloudStream = new CloudStream(this.getLifecycle(), this.domain, null);
      this.cloudStreams.clear();

      JSONObject foreignGateway;
      if((foreignGateway = this.domain.foreignGateway) != null) {
        JSONObject obj;
        JSONArray names;
        // Each key of foreignGateway whose value is an object with enabled true yields a stream
        // named '@' plus the key, using its bridgeURL; e.g. key "hub" gives "@hub".
        if((names = foreignGateway.names()) != null) {
          int length;
          if((length = names.length()) > 0) {
            for(int i = 0; i < length; ++i) {
              String source = names.optString(i);
              if((obj = foreignGateway.optJSONObject(source)) != null) {

                String url = obj.optString("bridgeURL");
                boolean enabled = obj.optBoolean("enabled");

                if(enabled) {
                  this.createCloudStream('@' + source, url);
                }
              }
            }
          }
        }
      }

      UiUtils.trace("onCreated");

      // Registers this activity for onAttachFragment; onDestroy removes the listener again.
      this.getSupportFragmentManager().addFragmentOnAttachListener(this);

      ResultCallback callback = new ResultCallback(2, this);
      // A null permission array checks the default set, and false is what the callback gets if
      // nothing is missing.
      this.ensurePermissions(callback, null, false);
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    DeviceLog.info("onDestroy");

    // Clears the UI's current network and scene when the activity goes away.
    this.ui.switchNetwork(null, false);
    this.ui.setCurrentScene(null);

    UiUtils.trace("after onDestroy");
    this.getSupportFragmentManager().removeFragmentOnAttachListener(this);
  }

  @Override
  public final void onDetachedFromWindow() {
    this.ui.removeOcchioViews();

    DeviceLog.info("onDetachedFromWindow");

    super.onDetachedFromWindow();

    UiUtils.trace("after onDetachedFromWindow");
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {

    UI factory = this.ui;

    DeviceLog.info("onKeyDown " + keyCode);

    WebView helpView;
    // The help web view takes key code 4 first: it steps back through its own history, and an
    // AboutPage that disallows back swallows the key.
    if((helpView = factory.helpWebView) != null && keyCode == 4) {
      if(helpView.canGoBack()) {
        factory.helpWebView.goBack();
        return true;
      }

      if(factory.helpWebView.getTag() instanceof AboutPage
          && !((AboutPage)factory.helpWebView.getTag()).isBackAllowed()) {

        return true;
      }
    }

    Fragment fragment = factory.fragmentManager.findFragmentByTag("Controls");
    // A visible "Controls" fragment turns key code 4 into hiding the controls; any other case goes
    // on to the action bar check.
    if(fragment == null || !fragment.isVisible() || keyCode != 4) {

      PageActionBar pageActionBar;
      if((pageActionBar = factory.splashScreen) != null && keyCode == 4) {

        DeviceLog.info(pageActionBar + " onBack global="
            + pageActionBar.buttonListener);

        TextView button = (TextView) pageActionBar.owner.getView()
            .findViewById(2131296313);
        if(button != null && pageActionBar.buttonListener != null) {
          String tag;
          // The button gets the action bar's buttonTag only if it has no tag yet, so the listener
          // sees a tag either way.
          if(button.getTag() == null && (tag = pageActionBar.buttonTag) != null) {

            button.setTag(tag);
          }

          View.OnClickListener listener = pageActionBar.buttonListener;
          listener.onClick(button);

          return true;
        }
      }

      // When no handler above applies, the superclass handles the key.
      boolean result = super.onKeyDown(keyCode, event);
      return result;
    } else {
      factory.hideControls();
      return true;
    }
  }

  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    StringBuilder builder = new StringBuilder();
    DeviceLog.info(builder.append(this).append(" onNewIntent: ").append(intent).toString());
  }

  @Override
  public final void onPause() {
    super.onPause();
    DeviceLog.info("onPause");
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode,
      String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    DeviceLog.info("onRequestPermissions result " + requestCode);

    if(requestCode == 100) {
      Iterator iterator = this.permissionCallbacks.iterator();

      // Every queued callback gets the same flag, true when at least one entry of grantResults is
      // 0 (granted); an empty grantResults gives false.
      while(iterator.hasNext()) {
        boolean done = false;

        for(int result : grantResults) {
          if(done || result == 0) {
            done = true;
          }
        }

        ((DoneCallback)iterator.next()).onDone(done);
        // Removing through the iterator empties the queue, so each callback is called at most
        // once.
        iterator.remove();
      }
    }
  }

  @Override
  public final void onRestart() {

    // The flag is set and the UI rescaled before the superclass restarts; onResume or onStop
    // clears the flag.
    this.restarting = true;
    this.ui.changeScale(this.domain.getVendorId(), false);

    super.onRestart();

    DeviceLog.info("onRestart");
  }

  @Override
  public final void onRestoreInstanceState(Bundle bundle) {

    super.onRestoreInstanceState(bundle);
    DeviceLog.info("onRestoreInstanceState " + bundle);

    UI current = this.ui;
    Domain currentDomain = this.domain;
    // Reads the id that onSaveInstanceState stored; 0 means no network was selected.
    int networkId = bundle.getInt("openedNetwork");

    ArrayList networks = (ArrayList)currentDomain.getNetworks();
    Iterator iterator = networks.iterator();

    Network2 network;
    // Stops at the first network whose localId matches, or ends with null when none does.
    do {
      if(!iterator.hasNext()) {
        network = null;
        break;
      }

      network = (Network2) iterator.next();
    } while (networkId != network.localId);

    current.switchNetwork(network, false);
    this.ui.switchNetwork(null, true);

    String previousNetwork;

    if((previousNetwork = bundle.getString("previousNetwork")) != null) {
      UI.lastNetworkName = previousNetwork;
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    DeviceLog.info("onResume");

    this.restarting = false;
  }

  @Override
  public final void onSaveInstanceState(Bundle bundle) {
    // Any failure in the superclass save is logged, so the network keys below are still written.
    try {
      super.onSaveInstanceState(bundle);
    } catch (Throwable ex) {

      DeviceLog.error("Casa.onSaveInstanceState " + ex, ex);
    }

    int value;

    // No selected network is saved as 0, which onRestoreInstanceState then matches against
    // localId.
    Network2 selected = this.domain.selectedNetwork;

    if(selected != null) {
      value = selected.localId;
    }
    else {
      value = 0;
    }

    bundle.putInt("openedNetwork", value);
    bundle.putString("previousNetwork", UI.lastNetworkName);

    DeviceLog.debug("onSaveInstanceState " + bundle);
    this.ui.clearNotifications();
  }

  @Override
  public final void onStart() {
    DeviceLog.info("onStart");

    IntentFilter netFilter = new IntentFilter(
        "android.net.conn.CONNECTIVITY_CHANGE");

    // Both receivers are registered on each start and unregistered in onStop, so starts and stops
    // must stay paired.
    ContextCompat.registerReceiver(this.getBaseContext(),
        this.connectivityReceiver, netFilter, 4);

    IntentFilter shutdownFilter = new IntentFilter(
        "android.intent.action.ACTION_SHUTDOWN");

    shutdownFilter.addAction("android.intent.action.QUICKBOOT_POWEROFF");

    ContextCompat.registerReceiver(this.getBaseContext(),
        this.shutdownReceiver, shutdownFilter, 2);

    Thread.UncaughtExceptionHandler handler = Thread
        .getDefaultUncaughtExceptionHandler();

    DeviceLog.info("default exception handler " + handler + " activity=" + this
        + " application=" + this.getApplication());

    // The previous default handler is handed to the CrashHandler, which wraps it as the new
    // default handler.
    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, handler));

    super.onStart();
    // Passes the launch intent through onNewIntent, which logs it.
    this.onNewIntent(this.getIntent());

    UiUtils.trace("after onStart");
  }

  @Override
  public final void onStop() {
    super.onStop();
    this.restarting = false;
    DeviceLog.info("onStop: bluetooth " + this.bluetoothConnector);

    this.unregisterReceiver(this.connectivityReceiver);
    this.unregisterReceiver(this.shutdownReceiver);

    UiUtils.trace("after onStop");
  }

  @Override
  public final void startActivityForResult(Intent intent, int requestCode) {
    // Request code -1 is what Activity.startActivity passes, so plain starts are checked here for
    // two URIs that open in-app.
    if(requestCode == -1) {
      Uri uri;
      String target;
      if((uri = intent.getData()) != null) {
        target = uri.toString();
      }
      else {
        target = "";
      }

      // A URI equal to either string resource opens AboutPage with that URI as pageName, and no
      // external activity starts.
      if(Objects.equals(target, UiUtils.resolveString(this, 2131821537))
          || Objects.equals(target, UiUtils.resolveString(this, 2131821536))) {

        ((AboutPage) UI
            .openPage(this, "AboutPage", AboutPage.class, true, true, null,
                null, null)).pageName = target;
        return;
      }
    }

    // Every other intent goes to the normal activity start.
    super.startActivityForResult(intent, requestCode);
  }

  @Override
  public final void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
    UI current = this.ui;

    String screen = fragment.getTag();
    FirebaseAnalytics analytics = current.analytics;

    // A screen_view event uses the fragment's tag as the screen name; without analytics only the
    // window styling runs.
    if(analytics != null) {
      StringBuilder builder = new StringBuilder();
      DeviceLog.debug(builder.append("sendGA: screen=").append(screen).toString());

      Bundle params = new Bundle();

      params.putString("screen_name", screen);
      params.putString("screen_class", current.casa.getClass().getName());

      analytics.logEvent("screen_view", params);
    }

    Window window;
    // The window is restyled on each fragment attach: background, status and navigation bar
    // colors, and the content view's background.
    if((window = this.getWindow()) != null) {
      window.setBackgroundDrawable(this.ui.background);
      byte[] defaultBytes = UiUtils.defaultBytes;

      window.setStatusBarColor(this.getResources()
          .getColor(2131099679, null));

      window.setNavigationBarColor(this.getResources()
          .getColor(2131100552, null));

      ViewGroup content;
      if((content = (ViewGroup)window.findViewById(android.R.id.content)) != null) {
        content.setBackgroundColor(this.getResources()
            .getColor(2131100266, null));

      }

      boolean lightBars = this.getResources().getBoolean(2131034116);
      View decorView = window.getDecorView();
      SoftwareKeyboardControllerCompat viewHost = new SoftwareKeyboardControllerCompat(decorView);
      SystemBarsController controller;
      // From SDK 30 the platform insets controller is used; older versions use the legacy
      // controller, and both get the same light-bars flag.
      if(Build.VERSION.SDK_INT >= 30) {
        Api30WindowInsetsController api30Controller =
            new Api30WindowInsetsController(window.getInsetsController(), viewHost);
        controller = api30Controller;
        api30Controller.window = window;
      } else {
        controller = new LegacyWindowInsetsController(window, viewHost);
      }

      controller.setLightStatusBars(lightBars);
      controller.setLightNavigationBars(lightBars);
    }
  }
}
