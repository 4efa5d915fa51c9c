package p;

import java.util.Comparator;
import java.util.TreeMap;

/**
 * A camera configuration bundle (the role of CameraX's OptionsBundle): option values kept in a map
 * ordered by option id.
 */
public class d_2 {
    /** Orders options by their id, so two options with one id share an entry. */
    public static final Comparator<a_2> b = (first, second) -> first.id.compareTo(second.id);

    public final TreeMap<a_2, Object> options;

    public d_2(TreeMap options) {
        this.options = options;
    }

    /** The value set for option; an option that is not set throws IllegalArgumentException. */
    public Object a(a_2 option) {
        if (!options.containsKey(option)) {
            throw new IllegalArgumentException("Option does not exist: " + option);
        }
        return options.get(option);
    }
}
