/*
 * Line styles for graphs; the order of all gives the indexes stored in JSON.
 */
package app.model;

public enum GraphType {
    GraphTypePolyline,
    GraphTypeSteps;
    
    public static final GraphType[] all;

    static {
        all = values();
    }

    GraphType() {
    }
}
