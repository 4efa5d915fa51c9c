package app.view;

/**
 * A view whose own highlight animation waits for another animation to end, and may start then.
 */
public interface AnimationTrigger {
    void startPendingAnimation();
}
