package app.model;

import android.content.Context;
import android.graphics.PointF;

import java.util.List;

/**
 * Capability queries such as isDimmable, isColorCapable, isTunable and isSwitchable sit beside the
 * setters they relate to. getUnits returns a raw List, so callers cast each element.
 */
public interface Controllable {

    String describe(int type, Context context, String by);
    float getMaxLevel();
    boolean isActive();
    boolean isColorCapable();

    boolean isDimmable();
    boolean isEnabled();
    boolean isLocked();

    void setXY(float x, float y);
    void setLevelValue(float level);

    float getAverageLevel();
    float getOpacity();

    int getColorMode();
    void setColorMode(int mode);

    boolean isOn();
    List getUnits();
    /** True when all its units share one fixture. */
    boolean isUniform();
    /** True when it holds members other than units. */
    boolean isComposite();

    float getLevelStep();
    boolean isTunable();
    boolean isSwitchable();
    void setVolume(float f);
    boolean isPushButton();
    void setFade(float f);
    int getColor();
    void setAlpha(float alpha);
    void reset();
    int getIndex();
    void setBrightness(int i);
    PointF getXY();
    void toggle();
    void turnOn();
    boolean getKelvinRange(int[] values);

    /**
     * Colour temperature in kelvin: the average over the units whose temperature can change, 0
     * when none can. A unit gives its own.
     */
    default int getColorTemperature() {
        int sum = 0;
        int count = 0;
        for (Object member : getUnits()) {
            Controllable unit = (Controllable) member;
            if (unit != this && unit.getKelvinRange(null)) {
                sum += unit.getColorTemperature();
                count++;
            }
        }
        return count > 0 ? sum / count : 0;
    }
}
