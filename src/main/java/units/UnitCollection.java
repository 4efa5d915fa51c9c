package units;

import java.util.List;

import app.model.Controllable;

/** A set of units a list row stands for and controls, with the level it shows. */
public interface UnitCollection extends Controllable {
    float getLevel();

    List getUnits();
}
