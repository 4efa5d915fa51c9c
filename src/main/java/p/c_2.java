package p;

import java.util.TreeMap;

/**
 * A camera configuration bundle that can be changed (the role of CameraX's MutableOptionsBundle).
 */
public final class c_2 extends d_2 {

    public c_2(TreeMap options) {
        super(options);
    }

    /** Sets option to value, replacing any value set before. */
    public void c(a_2 option, Object value) {
        options.put(option, value);
    }
}
