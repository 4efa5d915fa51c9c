package registry;

/** One library that names itself in the user agent: its name and version. */
public final class RegistryEntry {
    public final String name;
    public final String version;

    public RegistryEntry(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
