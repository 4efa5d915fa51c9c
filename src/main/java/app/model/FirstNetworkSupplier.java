/*
 * Supplies the first interface in a ControllerStatus that passes NodeFilter(16), or null when none
 * does, reading the list again at each get call.
 */
package app.model;

import filters.NodeFilter;

import java.util.function.Supplier;

public final class FirstNetworkSupplier implements Supplier {
  public final ControllerStatus networks;

  public FirstNetworkSupplier(ControllerStatus status) {
    this.networks = status;
  }

  @Override
  public final Object get() {
	  final ControllerStatus controllerStatus = networks;
    return (NetworkInterface)controllerStatus.interfaces.stream().filter(new NodeFilter(16)).findFirst().orElse(null);
  }

}
