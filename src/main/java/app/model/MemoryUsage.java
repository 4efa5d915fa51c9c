/*
 * Snapshot of memory and storage use built from three JSON objects: one with the storage percent,
 * one with memory, one with storage.
 */
package app.model;

import java.math.BigDecimal;

import org.json.JSONObject;

public final class MemoryUsage {
    public final BigDecimal percent;
    public final long totalMemory;
    public final long usedMemory;
    public final long capacity;
    public final long usedCapacity;

    public MemoryUsage(BigDecimal storagePct, long totalMem, long usedMem, long totalStorage, long usedStorage) {
        this.percent = storagePct;
        this.totalMemory = totalMem;
        this.usedMemory = usedMem;
        this.capacity = totalStorage;
        this.usedCapacity = usedStorage;
    }

    public static MemoryUsage fromJson(JSONObject jp, JSONObject jm, JSONObject js) {
        BigDecimal percent = BigDecimal.valueOf(jp.optDouble("percent", 0));

        // JSON amounts are scaled by 1024, and total memory is available plus used.
        long availableMem = jm.optLong("available", 0) * 1024;
        long usedMem = jm.optLong("used", 0) * 1024;

        long availableStorage = js.optLong("available", 0) * 1024;
        js.optLong("buffers", 0);
        js.optLong("cached", 0);
        js.optLong("free", 0);
        long capacity = js.optLong("total", 0) * 1024;
        // Example: total 1000 and available 400 give a capacity of 1,024,000 and used storage of
        // 614,400.
        long usedStorage = capacity - availableStorage;

        return new MemoryUsage(percent, availableMem + usedMem, usedMem, capacity, usedStorage);
    }
}
