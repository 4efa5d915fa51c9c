package Z5;

public final class u_2 extends H5.c_2 {
    public r_2 s;
    public Object t;
    public int u;
    public Object w;
    public final r_2 v;

    @Override
    public final Object t(Object result) {
        this.t = result;
        // Sets the sign bit of u before re-entering v.a with this frame as its continuation.
        this.u |= Integer.MIN_VALUE;
        return this.v.a(null, this);
    }

    public u_2(r_2 owner, F5.d_2 completion) {
        super(completion);
        this.v = owner;
    }
}
