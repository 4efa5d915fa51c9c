package keys;

import java.util.UUID;

/**
 * Makes the keys that tell one scan submission from the next.
 */
public final class KeyGenerator {
    private KeyGenerator() {
    }

    /** A key no earlier call returned: a random UUID in its text form. */
    public static String newKey() {
        return UUID.randomUUID().toString();
    }
}
