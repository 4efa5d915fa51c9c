package Z5;

public final class u_2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public kotlinx.coroutines.flow.FlowCollector s;
    public Object t;
    public int u;
    public Object w;
    public final kotlinx.coroutines.flow.FlowCollector v;

    @Override
    public final Object invokeSuspend(Object result) {
        this.t = result;
        // Sets the sign bit of u before re-entering v.emit with this frame as its continuation.
        this.u |= Integer.MIN_VALUE;
        return this.v.emit(null, this);
    }

    public u_2(kotlinx.coroutines.flow.FlowCollector owner, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.v = owner;
    }
}
