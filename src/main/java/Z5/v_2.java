package Z5;

public final class v_2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public kotlin.jvm.functions.Function2 s;
    public kotlin.jvm.internal.Ref.ObjectRef t;
    public kotlinx.coroutines.flow.FlowCollector u;
    public Object v;
    public int w;

    @Override
    public final Object invokeSuspend(Object result) {
        this.v = result;
        // Sets the sign bit of w before re-entering FlowKt.first with this frame.
        this.w |= Integer.MIN_VALUE;
        return kotlinx.coroutines.flow.FlowKt.first(null, null, this);
    }

    public v_2(kotlin.coroutines.Continuation completion) {
        super(completion);
    }
}
