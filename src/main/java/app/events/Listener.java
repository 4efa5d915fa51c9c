package app.events;

/**
 * Told when the work it waited for has finished, so whatever it showed meanwhile goes away.
 */
public interface Listener {
    void hide();
}
