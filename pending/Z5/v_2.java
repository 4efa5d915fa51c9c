package Z5;

public final class v_2 extends H5.c_2 {
    public N5.p_2 s;
    public O5.m t;
    public r_2 u;
    public Object v;
    public int w;

    @Override
    public final Object t(Object result) {
        this.v = result;
        // Sets the sign bit of w before re-entering F_2.f with this frame.
        this.w |= Integer.MIN_VALUE;
        return F_2.f(null, null, this);
    }

    public v_2(F5.d_2 completion) {
        super(completion);
    }
}
