/*
 * One unit's latest queued values and effect, overwritten until drained.
 */
package app.device;


import app.model.Scene;
import app.model.Bits128;
import app.model.Unit;

public final class PendingChange {
	public Unit unit;
	public Bits128 values;
	public Scene effect;
	public boolean changed;
}
