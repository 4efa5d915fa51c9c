package defaults;

import com.google.firebase.encoders.EncodingException;

import encoders.Converters;

/** Default encoders. */
public final class Defaults {
    /** Refuses a value it has no encoder for. */
    public static final Converters DEFAULT = (value, context) -> {
        throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    };

    private Defaults() {
    }
}
