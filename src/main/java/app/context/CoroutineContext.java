package app.context;

/** The context a dispatched task runs in (its job, name, dispatcher...). */
public interface CoroutineContext {
}
