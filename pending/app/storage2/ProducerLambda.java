/*
 * One lambda type with two behaviours chosen by action. Action 0 takes the path from the storage's
 * corruptionHandler, throws if it is not absolute, and returns o_2.a built from it. Any other
 * action removes the storage's cached path key from the shared openFiles set.
 */
package app.storage2;

import h6.o_2;
import h6.p_2;

import j3.v_2;

public final class ProducerLambda extends O5.h_2 implements N5.a_2 {
    public final int action;
    public final OkioStorage storage;

    public ProducerLambda(OkioStorage okioStorage, int action) {
        super(0);
        this.action = action;
        this.storage = okioStorage;
    }

    @Override
    public final Object b() {
        switch (this.action) {
            case 0:
                OkioStorage owner = this.storage;
                p_2 path = (p_2) owner.corruptionHandler.b();
                // -1 means the produced path is not absolute
                if (i6.c_2.a(path) == -1) {
                    throw new IllegalStateException(("OkioStorage requires absolute paths, but did not get an absolute path from producePath = " + owner.corruptionHandler + ", instead got " + path).toString());
                }
                return o_2.a(path.p.D(), true);
            default:
                v_2 lock = OkioStorage.ioLock;
                OkioStorage okioStorage = this.storage;
                // ioLock guards openFiles for all storages; the key comes from cache.a(), the
                // value the cache built with action 0.
                synchronized (lock) {
                    OkioStorage.openFiles.remove(((p_2) okioStorage.cache.a()).p.D());
                }
                return C5.i_2.a;
        }
    }
}
