package measurement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.model.MultiStateListener;

/**
 * Uploads the batches of the upload_queue table through a sender, one at a time, on the worker
 * thread. A failed upload is counted and tried again later; a successful one is removed from
 * the queue when the UPLOAD_QUEUE flag is on.
 */
public final class UploadService {
    /** Sends one batch and reports the outcome to the callback. */
    public interface Sender {
        void send(String appId, byte[] data, UploadCallback callback);
    }

    /** How long a failed or finished upload waits before the queue is looked at again. */
    public static final long RETRY_DELAY_MS = 60000L;

    public final MeasurementContext context;
    public final UploadStore store;
    public final NetworkState network;
    private final UploadWorker worker;
    private final UploadLogger logger;
    private final Sender sender;
    private final Set<String> appIds = new LinkedHashSet<>();
    private final List<Runnable> finishListeners = new ArrayList<>();
    private boolean initialized;
    private boolean retryScheduled;
    public boolean uploading;

    public UploadService(MeasurementContext context, Sender sender) {
        this.context = context;
        this.sender = sender;
        this.worker = new UploadWorker();
        this.logger = new UploadLogger();
        this.store = new UploadStore(context, this.worker, this.logger);
        this.network = new NetworkState(context.app);
    }

    /** Throws when a part the service relies on was never initialized. */
    public static void ensureReady(Object part) {
        if (part == null) {
            throw new IllegalStateException("Upload Component not created");
        }
        if (part instanceof UploadStore && !((UploadStore) part).isInitialized()) {
            throw new IllegalStateException("Component not initialized: " + part.getClass());
        }
        if (part instanceof NetworkState && !((NetworkState) part).isInitialized()) {
            throw new IllegalStateException("Component not initialized: " + part.getClass());
        }
    }

    public UploadWorker worker() {
        return this.worker;
    }

    public UploadLogger logger() {
        return this.logger;
    }

    public MeasurementConfig config() {
        return this.context.config;
    }

    public void ensureInitialized() {
        if (!this.initialized) {
            this.store.initialize();
            this.network.initialize();
            this.initialized = true;
        }
    }

    public void addFinishListener(Runnable listener) {
        this.finishListeners.add(listener);
    }

    /** Queues a batch of the app and starts an upload when none runs. */
    public void enqueue(String appId, byte[] data) {
        this.worker.post(() -> {
            ensureInitialized();
            this.appIds.add(appId);
            this.store.enqueue(appId, data);
            if (!this.uploading) {
                uploadQueued(appId);
            }
        });
    }

    /** Sends the oldest waiting batch of the app; its outcome comes back through the callback. */
    public void uploadQueued(String appId) {
        this.worker.checkThread();
        ensureInitialized();
        List<QueuedBatch> batches = this.store.nextBatches(appId, 1);
        if (batches.isEmpty() || !this.network.isConnected()) {
            scheduleNext();
            return;
        }
        QueuedBatch batch = batches.get(0);
        this.uploading = true;
        MultiStateListener callback = new MultiStateListener(this, appId, batch, 9);
        this.sender.send(appId, batch.data, (id, status, e, body, headers) -> this.worker.post(() -> callback.onUploadComplete(id, status, e, body, headers)));
    }

    /**
     * The outcome of an upload of several rows at once: on success they leave the queue, on
     * failure each counts one more attempt.
     */
    public void handleUploadResult(boolean fromQueue, int statusCode, IOException e, byte[] responseBody, String appId, List rowIds) {
        this.worker.checkThread();
        ensureInitialized();
        try {
            boolean ok = (statusCode == 200 || statusCode == 204) && e == null;
            if (rowIds != null) {
                for (Object id : rowIds) {
                    if (ok) {
                        this.store.getWritableDatabase().delete("upload_queue", "rowid=?", new String[]{String.valueOf(id)});
                    } else {
                        this.store.markFailed((Long) id);
                    }
                }
            }
            if (ok) {
                this.logger.debug.log(appId, statusCode, "Successfully uploaded batches. appId, status");
            } else {
                this.logger.debug.log(appId, statusCode, "Network upload failed. Will retry later. appId, status");
            }
            scheduleNext();
        } finally {
            this.uploading = false;
            onUploadFinished();
        }
    }

    /** Looks at the queue again after RETRY_DELAY_MS, once. */
    public void scheduleNext() {
        if (this.retryScheduled) {
            return;
        }
        this.retryScheduled = true;
        this.worker.handler.postDelayed(() -> {
            this.retryScheduled = false;
            if (this.uploading) {
                return;
            }
            for (String appId : new ArrayList<>(this.appIds)) {
                if (this.store.hasQueuedUploads(appId)) {
                    uploadQueued(appId);
                    return;
                }
            }
        }, RETRY_DELAY_MS);
    }

    public void onUploadFinished() {
        for (Runnable listener : new ArrayList<>(this.finishListeners)) {
            listener.run();
        }
    }
}
