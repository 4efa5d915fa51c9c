package events;

/** The log extension that carries one messaging client event (its field 1). */
public final class ExtensionRecord {
    public final EventRecord event;

    public ExtensionRecord(EventRecord event) {
        this.event = event;
    }
}
