/*
 * Press-driven control; LongPressTouchListener calls onRelease once a press ends.
 */
package app.touch;

public interface PressController {
    void onRelease();

    float adjustValue(float f);

    void setValue(float f);
}
