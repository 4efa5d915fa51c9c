package faceplate;

import java.util.Arrays;

/**
 * An EnOcean faceplate type, enum-like: its place (ordinal), the id stored in a unit's
 * "enocean.faceplate.id" setting, and its name. The code switches on 21 faceplate places (ordinals
 * 0 to 20: button rotation, settings); which faceplate stands at which place, and its id, belong
 * to the faceplate catalogue, which is not part of the app's code: faceplates are made, and
 * listed in VALUES, when the catalogue names them. NotSet (no faceplate) lies past those places.
 */
public class FaceplateKey implements Comparable<FaceplateKey> {
    /** Every faceplate made so far, NotSet included, in the order they were made. */
    public static FaceplateKey[] VALUES = new FaceplateKey[0];

    public static final FaceplateKey NotSet = new app.faceplate.Faceplate(21, -1, "NotSet");

    public final int id;
    public final String name;
    private final int ordinal;

    protected FaceplateKey(int ordinal, int id, String name) {
        this.ordinal = ordinal;
        this.id = id;
        this.name = name;
        synchronized (FaceplateKey.class) {
            FaceplateKey[] values = Arrays.copyOf(VALUES, VALUES.length + 1);
            values[values.length - 1] = this;
            VALUES = values;
        }
    }

    public final int ordinal() {
        return this.ordinal;
    }

    public final String name() {
        return this.name;
    }

    /** Keys order by declaration, as enum constants do. */
    @Override
    public final int compareTo(FaceplateKey other) {
        return Integer.compare(this.ordinal, other.ordinal);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
