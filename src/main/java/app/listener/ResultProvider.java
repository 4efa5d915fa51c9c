/*
 * Supplies an Injector as a result when asked.
 */
package app.listener;

import injection.Injector;

public interface ResultProvider {
  Injector getResult();
}
