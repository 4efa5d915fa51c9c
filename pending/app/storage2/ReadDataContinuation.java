/*
 * Keeps the fields of a suspended ReadOwner.readData call; t saves the resume value, sets label's
 * sign bit and calls owner.readData(this, null), passing itself as the first argument.
 */
package app.storage2;

import h6.s_2;

public final class ReadDataContinuation extends H5.c_2 {
    public h6.j_2 second;
    public h6.j_2 first;
    public s_2 lock;
    public Object value;
    public int label;
    public final ReadOwner owner;

    public ReadDataContinuation(ReadOwner readOwner, F5.d_2 continuation) {
        super(continuation);
        this.owner = readOwner;
    }

    @Override
    public final Object t(Object obj) {
        this.value = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.readData(this, null);
    }
}
