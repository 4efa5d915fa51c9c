package dali;

/**
 * Hears taps on a view (PickerTouchListener kind 2): doubleTap is true during onTap when the tap
 * came within 300 ms of the one before.
 */
public abstract class DaliListener {
    public long lastTapTime;
    public boolean doubleTap;

    public abstract void onTap();
}
