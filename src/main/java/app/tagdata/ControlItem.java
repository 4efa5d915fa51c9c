package app.tagdata;

/** A tag data item matched by its pattern (TagRecord, TagEntry). */
public interface ControlItem {
}
