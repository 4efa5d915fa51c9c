/*
 * Reacts to broadcasts in one of two modes fixed at construction. Kind 0 checks the current
 * network state, then starts or stops Hue discovery and tells the cloud connector. Any other kind
 * clears the UI's network and current scene. Both handlers catch and log any Throwable raised by
 * their main work.
 */
package app.lifecycle;

import app.log.DeviceLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import veldenia.ambi.gateway.hue.HueConnector;
import veldenia.ambi.ui.Casa;

public final class ConnectivityReceiver extends BroadcastReceiver {
  public final Casa app;
  public final int kind;

  public ConnectivityReceiver(int kind, Casa app) {
    this.kind = kind;
    this.app = app;
  }

  private void onConnectivity(Casa app, Intent intent) {
    int state = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);
    DeviceLog.info(this + " connectivity " + intent + " state " + state);
    try {
      NetworkInfo info = null;
      // Picks the first connected network. If none is connected, info ends as the last network
      // with non-null info; for example, two disconnected networks leave the second and take the
      // disconnected branch. With no networks at all, nothing is done.
      for (Network n : app.connectivityManager.getAllNetworks()) {
        NetworkInfo ni = app.connectivityManager.getNetworkInfo(n);
        if (ni == null) continue;
        info = ni;
        if (info.isConnected()) break;
      }
      if (info != null) {
        if (info.isConnected()) {
          DeviceLog.info(this + " connected ");
          if (app.hueConnector != null)
            app.hueConnector.startMeetHueDiscovery(false);
          app.cloudConnector.onNetworkConnected(app);
        } else {
          DeviceLog.info(this + " disconnected");
          if (app.hueConnector != null)
            app.hueConnector.stopDiscovery();
          app.cloudConnector.onNetworkDisconnected(app);
        }
      }

    } catch (Throwable e) {
      DeviceLog.error(this + " onReceive " + e, e);
    }
  }

  private void onInterval(Casa app, Intent intent) {
    DeviceLog.info(this + " poweroff " + intent);
    try {
      app.ui.switchNetwork(null, false);
      app.ui.setCurrentScene(null);
    } catch (Throwable e) {
      DeviceLog.error(this + " onReceive " + e, e);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    switch (kind) {
      case 0:
        onConnectivity(app, intent);
        break;
      default:
        onInterval(app, intent);
        break;
    }
  }
}
