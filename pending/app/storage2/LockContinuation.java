/*
 * Holds the fields of a suspended owner.lock call; t stores the resume value, sets the sign bit of
 * label and calls owner.lock(null, this) again, passing itself.
 */
package app.storage2;

public final class LockContinuation extends H5.c_2 {
    public StorageAccess lock;
    public boolean isInit;
    public Object value;
    public LockOwner scratch;
    public int label;
    public final LockOwner owner;

    public LockContinuation(LockOwner lockOwner, F5.d_2 continuation) {
        super(continuation);
        this.owner = lockOwner;
    }

    @Override
    public final Object t(Object obj) {
        this.value = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.lock(null, this);
    }
}
