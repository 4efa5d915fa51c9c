/*
 * Stores the state of a suspended LockOwner.update call; t keeps the resume value in result, sets
 * flag's sign bit and re-enters owner.update(null, this) with itself.
 */
package app.storage2;

import h6.p_2;

public final class UpdateContinuation extends H5.c_2 {
    public LockOwner scratch;
    public Object value;
    public Object path;
    public p_2 second;
    public Object result;
    public int flag;
    public final LockOwner owner;

    public UpdateContinuation(LockOwner lockOwner, F5.d_2 continuation) {
        super(continuation);
        this.owner = lockOwner;
    }

    @Override
    public final Object t(Object obj) {
        this.result = obj;
        this.flag |= Integer.MIN_VALUE;
        return this.owner.update(null, this);
    }
}
