package app.listener;

import K4.c_2;

/**
 * Supplies a result as c_2; nothing here says when it is ready.
 */
public interface ResultProvider {
  c_2 getResult();
}
