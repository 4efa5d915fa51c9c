package encoders;

import com.google.firebase.encoders.ObjectEncoder;

/** The encoder used for a value whose class has none of its own. */
public interface Converters extends ObjectEncoder<Object> {
}
