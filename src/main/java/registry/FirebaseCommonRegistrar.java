package registry;

/** The platform values the app reports about itself (installer, SDK levels, device type). */
public final class FirebaseCommonRegistrar {
    private FirebaseCommonRegistrar() {
    }

    /** A value made fit for a "name/value" entry: spaces and slashes become underscores. */
    public static String safeValue(String value) {
        return value.replace(' ', '_').replace('/', '_');
    }
}
