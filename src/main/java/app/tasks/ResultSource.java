package app.tasks;

import tasks.CompletionSource;

/**
 * The source of a Play services Task that a remote call completes with its answer.
 */
public class ResultSource<T> extends CompletionSource<T> {
}
