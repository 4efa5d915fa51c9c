package Z5;

public final class w_2 extends H5.i_2 implements N5.p_2 {
    public int t;

    @Override
    public final Object t(Object result) {
        // Rethrows the held throwable when result is an e_2. Otherwise this yields whether t is
        // positive.
        a.a_2.b(result);
        return this.t > 0;
    }

    @Override
    public final Object l(Object value, Object completion) {
        int n = ((Number) value).intValue();
        return ((w_2) this.q((F5.d_2) completion, n)).t(C5.i_2.a);
    }

    @Override
    public final F5.d_2 q(F5.d_2 completion, Object value) {
        // Each call gets a fresh instance, so t is never shared between invocations.
        w_2 lambda = new w_2(2, completion);
        lambda.t = ((Number) value).intValue();
        return lambda;
    }

    public w_2(int arity, F5.d_2 completion) {
        super(arity, completion);
    }
}
