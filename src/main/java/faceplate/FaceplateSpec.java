package faceplate;

/**
 * One faceplate layout a catalogue entry offers, named by its key (the unit's profile).
 */
public final class FaceplateSpec {
    public final FaceplateKey key;
    /** The drawable that pictures the layout. */
    public final int imageRes;
    /** Which variant of the faceplate the layout is (its sort order in the picker). */
    public final int variant;

    public FaceplateSpec(FaceplateKey key, int imageRes, int variant) {
        this.key = key;
        this.imageRes = imageRes;
        this.variant = variant;
    }

    @Override
    public String toString() {
        return String.valueOf(this.key);
    }
}
