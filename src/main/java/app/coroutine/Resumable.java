package app.coroutine;

import kotlin.coroutines.Continuation;

/** The continuation a suspending call resumes when it finishes later. */
public interface Resumable extends Continuation<Object> {
}
