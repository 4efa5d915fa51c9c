package app.bluetooth.gatt;

/**
 * Runs onPrepare for kind 0 and resetConnection for any other kind.
 */
public final class DeviceRunnable implements Runnable { public final int kind; public final BtDeviceConnection gateway; public DeviceRunnable(BtDeviceConnection gatt, int nativeKind) { kind = nativeKind; gateway = gatt; }
  public @Override final void run() { switch(kind) { case 0: gateway.onPrepare(); return; default: gateway.resetConnection(); return; } }
}
