/*
 * Builds a file-based d0_2 store from a k_2 file system and a J_2 that supplies the path; its
 * cache is built from ProducerLambda action 0, which rejects a non-absolute path.
 */
package app.storage2;

import N5.p_2;

import Z.d0_2;

import androidx.lifecycle.J_2;

import h6.k_2;

import j3.v_2;

import java.util.LinkedHashSet;

public final class OkioStorage implements d0_2 {
    /**
     * openFiles and ioLock are static, so every OkioStorage shares them; ProducerLambda's non-zero
     * action removes this storage's entry from openFiles while holding ioLock.
     */
    public static final LinkedHashSet openFiles = new LinkedHashSet();
    public static final v_2 ioLock = new v_2(7);
    public final C5.g cache;
    public final N5.a_2 corruptionHandler;
    public final h6.g fileSystem;
    public final p_2 pathProducer;

    public OkioStorage(k_2 fileSystem, J_2 corruptionHandler) {
        ResolvePathFunction pathProducer = ResolvePathFunction.INSTANCE;
        O5.g.e(fileSystem, "fileSystem");
        this.fileSystem = fileSystem;
        this.pathProducer = pathProducer;
        this.corruptionHandler = corruptionHandler;
        ProducerLambda producerLambda = new ProducerLambda(this, 0);
        this.cache = new C5.g(producerLambda);
    }
}
