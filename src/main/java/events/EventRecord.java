package events;

import java.util.ArrayList;

/**
 * A messaging client event as it is logged: its fields in order, each with its protobuf tag,
 * name and value.
 */
public final class EventRecord {
    public final ArrayList fields = new ArrayList();

    public EventRecord put(int tag, String name, Object value) {
        this.fields.add(new Field(tag, name, value));
        return this;
    }

    public static final class Field {
        public final int tag;
        public final String name;
        public final Object value;

        Field(int tag, String name, Object value) {
            this.tag = tag;
            this.name = name;
            this.value = value;
        }
    }
}
