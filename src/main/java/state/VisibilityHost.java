package state;

/** Something that shows itself only while its lifecycle owner is started (kept by VisibilityObserver). */
public class VisibilityHost {
    public boolean started;
}
