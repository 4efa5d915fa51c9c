/*
 * Single-method callback that is handed one boolean value.
 */
package app.model;

public interface BoolListener {
    void onChanged(boolean z);
}
