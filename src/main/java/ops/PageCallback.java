package ops;

/**
 * The callback a registrar op in app.chain receives beside its value; the ops only cast to it.
 */
public interface PageCallback {
}
