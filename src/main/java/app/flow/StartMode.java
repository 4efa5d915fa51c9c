package app.flow;

/** How a holder starts out: START until something else is set. */
public enum StartMode {
    START
}
