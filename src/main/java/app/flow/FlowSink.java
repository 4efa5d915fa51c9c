package app.flow;

import app.coroutine.Resumable;

/** Receives the values a flow emits; emit may suspend (see SuspendMarker). */
public interface FlowSink {
    Object emit(Object value, Resumable continuation);
}
