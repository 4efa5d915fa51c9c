package app.check;

import java.util.Set;

/**
 * A collection that counts repeats of its elements; unwrap() gives the set of distinct elements,
 * which SetUtils.removeAll works on instead.
 */
public interface SetWrapper {
    Set unwrap();
}
