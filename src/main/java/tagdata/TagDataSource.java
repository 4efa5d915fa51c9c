package tagdata;

/** A holder of tag data that another one can be attached to, to read from it. */
public interface TagDataSource {
    void attach(TagDataSource source);
}
