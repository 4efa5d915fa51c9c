package app.reactive.disposable;

/** A scheduled piece of work that can be called off. */
public interface Disposable {
    void dispose();

    boolean isDisposed();
}
