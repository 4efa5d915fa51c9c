/*
 * Handler callback whose behaviour depends on kind. Kind 0 connects the BtDeviceConnection carried
 * in a message with what 2 and consumes every message.
 */
package app.bluetooth.gatt;

import android.os.Handler;
import android.os.Message;

import app.log.DeviceLog;
import veldenia.ambi.pages.AddressFormat;

public final class GatewayMessageHandler implements Handler.Callback { public final int kind; public GatewayMessageHandler(int nativeKind) { kind = nativeKind; }
  public @Override final boolean handleMessage(Message message) { switch(kind) { case 0: { final BtDeviceConnection peer = (BtDeviceConnection)message.obj;

                 // Messages other than what 2, or without a connection object, are still consumed
                 // by returning true. Failures in connect are logged, not rethrown.
                 if (message.what == 2 && peer != null) {
                     try {
                         peer.connect();
                     } catch (Throwable e) {
                         DeviceLog.error(this + " handleMessage " + e, e);
                     }
                 }
                 return true; } default: { final int what = message.what;
                 if (what == 0) { AddressFormat.format(message.obj); throw null; }
                 if (what == 1) { AddressFormat.format(message.obj); throw null; }
                 // Other what values return false, leaving the message for the handler itself.
                 return false; } } }
}
