/*
 * Pairs a Unit request with an InputType token; note the constructor takes the unit first and the
 * token second.
 */
package app.queue;

import app.bluetooth.gatt.InputType;

import app.model.Unit;

public final class RequestPair {
    public final InputType token;
    public final Unit request;

    public RequestPair(Unit unit, InputType socketWrapper) {
        this.request = unit;
        this.token = socketWrapper;
    }
}
