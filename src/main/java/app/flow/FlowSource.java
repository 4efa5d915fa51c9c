package app.flow;

import app.coroutine.Resumable;

/** A flow: collect hands each of its values to the sink. */
public interface FlowSource {
    Object collect(FlowSink sink, Resumable continuation);
}
