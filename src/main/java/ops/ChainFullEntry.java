package ops;

/**
 * The entry a chain op in app.chain receives beside its value; the ops only cast to it.
 */
public interface ChainFullEntry {
}
