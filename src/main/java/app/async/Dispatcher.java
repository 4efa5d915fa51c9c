package app.async;

import app.context.CoroutineContext;

/** Runs the tasks handed to it, on the thread or queue it stands for. */
public abstract class Dispatcher {
    public abstract void dispatch(CoroutineContext context, Runnable runnable);
}
