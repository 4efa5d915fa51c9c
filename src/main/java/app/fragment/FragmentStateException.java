package app.fragment;

import androidx.fragment.app.Fragment;

/**
 * Runtime exception that carries the fragment it concerns.
 */
public final class FragmentStateException extends RuntimeException {

  /**
   * The fragment the failure concerns, kept for the handler that catches this.
   */
  public final Fragment fragment;

  public FragmentStateException(Fragment fragment, String message) {
    super(message);
    this.fragment = fragment;
  }
}
