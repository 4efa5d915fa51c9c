package o;

/**
 * The camera a camera configuration is built for (the role of CameraX's CameraX class, a library
 * that is not served here). The configuration holds only this class and its name, as its target.
 */
public final class a_2 {

    private a_2() {
    }
}
