/*
 * Carries the state of a suspended StorageAccess.produceData call; t records the resume value,
 * sets label's sign bit and re-enters StorageAccess.produceData with owner and itself.
 */
package app.storage2;

import h6.u_2;

public final class ProduceDataContinuation extends H5.c_2 {
    public StorageAccess source;
    public u_2 file;
    public Object value;
    public int label;
    public final StorageAccess owner;

    public ProduceDataContinuation(StorageAccess storageAccess, F5.d_2 continuation) {
        super(continuation);
        this.owner = storageAccess;
    }

    @Override
    public final Object t(Object obj) {
        this.value = obj;
        this.label |= Integer.MIN_VALUE;
        return StorageAccess.produceData(this.owner, this);
    }
}
