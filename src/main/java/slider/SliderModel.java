package slider;

import app.bluetooth.ListItem;

/**
 * A slider's value source on the control pages: the item's level is the slider's 0 to 1
 * fraction, so a FixtureControlView can show and set it like the level of a group.
 */
public abstract class SliderModel extends ListItem {

    public abstract float getFraction();

    public abstract void setFraction(float f);

    @Override
    public float getAverageLevel() {
        return getFraction();
    }

    @Override
    public void setLevelValue(float level) {
        setFraction(level);
    }
}
