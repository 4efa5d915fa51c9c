package app.sync;

import app.bluetooth.gatt.InputType;
import app.model.Unit;

/**
 * Told which input of which unit reported; both are null when the query failed.
 */
public interface StateListener {
    void onStateChanged(Unit unit, InputType input);
}
