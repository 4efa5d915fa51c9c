package paths;

/** A path of '/'-separated segments, as a resource file system lists it. */
public final class FilePath {
    private final String path;

    public FilePath(String path) {
        this.path = path;
    }

    /** The last segment: "c.class" for "a/b/c.class". */
    public String name() {
        int slash = this.path.lastIndexOf('/');
        return slash < 0 ? this.path : this.path.substring(slash + 1);
    }

    @Override
    public String toString() {
        return this.path;
    }
}
