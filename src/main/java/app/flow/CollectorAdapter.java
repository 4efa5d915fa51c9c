package app.flow;

import app.callbacks.BinaryFunction;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Hands a value on to the downstream collector only when it differs from the last one handed on,
 * as judged by areEquivalent (which answers a Boolean). The first value always passes.
 */
public final class CollectorAdapter implements FlowCollector {
    /** Stands in the holder before any value has passed, so a null value still counts as one. */
    private static final Object NONE = new Object();

    public final Ref.ObjectRef previous;
    public final FlowCollector downstream;
    public final BinaryFunction areEquivalent;

    public CollectorAdapter(Ref.ObjectRef previous, FlowCollector downstream, BinaryFunction areEquivalent) {
        this.previous = previous;
        this.downstream = downstream;
        this.areEquivalent = areEquivalent;
        if (previous.element == null) {
            previous.element = NONE;
        }
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        Object last = previous.element;
        if (last == NONE || !((Boolean) areEquivalent.combine(last, value))) {
            previous.element = value;
            Object result = downstream.emit(value, continuation);
            if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return result;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
