/*
 * Lists the states of a connection's lifecycle, and ALL caches values() for lookup by ordinal.
 */
package app.bluetooth.gatt;

public enum ConnectionState {
  ConnectionClosing,
  ConnectionClosed,
  ConnectionConnecting,
  ConnectionOpened;

  public final static ConnectionState[] ALL = values();
}
