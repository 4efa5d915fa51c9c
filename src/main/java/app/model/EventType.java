package app.model;

/**
 * One event type, with ALL caching values() so that no fresh array is made on each lookup.
 */
public enum EventType {
    EventTypeControl;
	
	public static final EventType[] ALL = values();
}
