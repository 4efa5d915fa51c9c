package gesture;

/**
 * Long-press callback of a {@link GestureCallbackAdapter}: told when the detector sees a long
 * press on the adapter's target view.
 */
public interface TouchListener {
    void onLongPress();
}
