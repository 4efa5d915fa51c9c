/*
 * Runs one heartbeat storage operation on a background thread, chosen by taskType. The read branch
 * drains every stored heartbeat into a version 2 JSON document, compresses it with gzip and
 * returns it as Base64 text; the write branch records the current user agent with the current
 * time. Both branches hold the owning HeartbeatController's lock.
 */
package app.heartbeat;

import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import platform.UserAgentSource;

public final class HeartbeatTask implements Callable {
    // 0 reads and clears the stored heartbeats, any other value records a new one
    public final int taskType;

    public final HeartbeatController owner;

    public HeartbeatTask(HeartbeatController owner, int taskType) {
        this.taskType = taskType;
        this.owner = owner;
    }

    @Override
    public final Object call() throws IOException, JSONException {
        switch (taskType) {
            case 0: {
                HeartbeatController owner = this.owner;
                // Holding the controller's lock makes the read and the delete one step, so a
                // heartbeat recorded by the other branch cannot slip in between them and be
                // deleted unread.
                synchronized (owner) {
                    HeartbeatStorage storage = (HeartbeatStorage) owner.storage.get();
                    ArrayList heartbeats = storage.getAllHeartbeats();
                    storage.deleteAllHeartbeats();

                    JSONArray heartbeatArray = new JSONArray();
                    for (int i = 0; i < heartbeats.size(); i++) {
                        GattUpdate gattUpdate = (GattUpdate) heartbeats.get(i);
                        JSONObject entry = new JSONObject();
                        // Each entry becomes {"agent": ..., "dates": [...]}, so the whole document
                        // reads {"heartbeats": [...], "version": "2"}.
                        entry.put("agent", gattUpdate.agent);
                        entry.put("dates", new JSONArray(gattUpdate.dates));
                        heartbeatArray.put(entry);
                    }
                    JSONObject root = new JSONObject();
                    root.put("heartbeats", heartbeatArray);
                    root.put("version", "2");
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // URL-safe Base64 without padding or line wraps, over a gzip stream
                    Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, 11);
                    try {
                        OutputStream gzipOutputStream = new GZIPOutputStream(base64OutputStream);
                        try {
                            gzipOutputStream.write(root.toString().getBytes("UTF-8"));
                        } catch (Throwable writeError) {
                            try {
                                gzipOutputStream.close();
                            } catch (Throwable closeError) {
                                writeError.addSuppressed(closeError);
                            }
                            throw writeError;
                        }
                        // The gzip stream must close before the Base64 stream so its trailer is
                        // written through it, and the Base64 stream must close before the buffer
                        // is read so its final partial group is emitted.
                        gzipOutputStream.close();
                    } catch (Throwable error) {
                        try {
                            base64OutputStream.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                        throw error;
                    }
                    base64OutputStream.close();
                    return byteArrayOutputStream.toString("UTF-8");
                }
            }
            default: {
                HeartbeatController owner2 = this.owner;
                synchronized (owner2) {
                    HeartbeatStorage storage = (HeartbeatStorage) owner2.storage.get();
                    long currentTimeMillis = System.currentTimeMillis();
                    // The user agent is read from the controller's provider at call time; this
                    // branch always returns null.
                    storage.storeHeartbeat(((UserAgentSource) owner2.provider.get()).getUserAgent(), currentTimeMillis);
                }
                return null;
            }
        }
    }
}
