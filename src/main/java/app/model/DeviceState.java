/*
 * Holds one tracked device's fields and writes them as a positional JSON array in the order id,
 * updatedAt, signature, level, mode, status, which any reader of the saved file has to match.
 */
package app.model;

import org.json.JSONArray;

public final class DeviceState {
    public int status;
    public int level;
    public int mode;
    public long id;
    public long updatedAt;
    public long signature;

    public JSONArray toJsonArray() {
        final JSONArray array = new JSONArray();

        array.put(this.id);
        array.put(this.updatedAt);
        array.put(this.signature);
        array.put(this.level);
        array.put(this.mode);
        array.put(this.status);

        return array;
    }
}
