/*
 * A ControlAction that registers itself as its unit's rotarySwitch whenever it gets an id, and
 * copies itself onto the same owner.
 */
package app.model;

import java.util.Objects;

public final class UnitBinding2 extends ControlAction {

	// ===========================================================================================
	//                                                 Constructors
	// ===========================================================================================

	public UnitBinding2(Unit u, ControlActionType type) {
		super(u, type);
	}

	public UnitBinding2(Unit u) {
		super(u);
	}

	@Override
	public final void allocateId(Unit u) {
		super.allocateId(u);

		owner = u;
		// The unit is marked changed only when its slot held a different, unequal action;
		// allocating again for the same action leaves it alone.
		if (u.rotarySwitch != this && (Objects.equals(u.rotarySwitch, this) == false)) {
			u.rotarySwitch = this;
			u.markChanged(true, true);
		}
	}

	@Override
	public final ControlAction copy() {
		// The copy keeps the same owner, and the other state is carried over by copyFrom.
		ControlAction action = new UnitBinding2(owner);

		action.copyFrom(this);

		return action;
	}
}
