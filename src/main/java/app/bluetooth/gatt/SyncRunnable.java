/*
 * Runnable that calls sendVersion on the task's manager for kind 0 and does nothing for any other
 * kind.
 */
package app.bluetooth.gatt;

public final class SyncRunnable implements Runnable { public final int kind; public final DeviceAction task; public SyncRunnable(DeviceAction operation, int nativeKind) { kind = nativeKind; task = operation; }
  public @Override final void run() { switch(kind) { case 0: task.manager.sendVersion(); return; default: return; } }
}
