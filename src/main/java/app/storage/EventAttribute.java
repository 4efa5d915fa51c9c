package app.storage;

/**
 * One event_metadata row of a stored event: a name and its value.
 */
public final class EventAttribute {
    public final String name;
    public final String value;

    public EventAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EventAttribute)) return false;
        EventAttribute other = (EventAttribute) o;
        return name.equals(other.name) && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + value.hashCode();
    }
}
