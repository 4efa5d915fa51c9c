package app.collect;

import app.bluetooth.gatt.DoneCallback;

import org.json.JSONArray;

/**
 * Gathers the answers of a series of device reads (ResultCallback kind 4, through the target of
 * its ActionDispatcher): each read's bytes go into entries as hex, and the listener hears true once
 * the expected number of reads has come in, or false at the first failed read. entries may be null;
 * the reads are then only counted.
 */
public final class JsonCollector {
    public final Object entries;
    public final int expected;
    public final DoneCallback listener;
    public int received;
    public boolean finished;

    public JsonCollector(JSONArray entries, int expected, DoneCallback listener) {
        this.entries = entries;
        this.expected = expected;
        this.listener = listener;
    }

    public void onEntryAdded() {
        received++;
        if (!finished && received >= expected) {
            finished = true;
            listener.onDone(true);
        }
    }

    public void onFailed() {
        if (!finished) {
            finished = true;
            listener.onDone(false);
        }
    }
}
