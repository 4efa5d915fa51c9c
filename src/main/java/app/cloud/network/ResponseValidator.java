/*
 * Checks that a successful response has the expected shape before reporting it. Expected type 0
 * accepts only status 204; any other type requires status 200 and a body of the kind
 * handleResponse produces for it. A match logs the label followed by "ok" and passes 8 with the
 * data. A mismatch logs the data and passes 1 with null. The two modes run the same check, so mode
 * only records which constructor built the validator.
 */
package app.cloud.network;

import org.json.JSONArray;
import org.json.JSONObject;

import app.log.DeviceLog;

import types.ControlTypes;

public final class ResponseValidator implements ResponseCallback {
    public final ResultCallback callback;
    public final String label;
    /**
     * 0 means no body is expected; other values are mapped through ControlTypes.ordinal to a
     * payload kind.
     */
    public final int expectedType;
    public final int mode;

    @Override
    public void onResult(int status, Object data) {
        switch (mode) {
            case 0: {
                boolean ok;
                if (expectedType == 0) {
                    // Example: a 200 with a JSON object fails when expectedType is 0, because only
                    // 204 counts.
                    ok = status == 204;
                } else {
                    boolean valid = false;
                    // handleResponse calls this only for 200 or 204, so a 204 fails here even when
                    // the body type would match.
                    if (status == 200) {
                        // expected payload kind: bytes, JSON object, JSON array or text
                        switch (ControlTypes.ordinal(expectedType)) {
                            case 0: {
                                valid = data instanceof byte[];
                                break;
                            }
                            case 1: {
                                valid = data instanceof JSONObject;
                                break;
                            }
                            case 2: {
                                valid = data instanceof JSONArray;
                                break;
                            }
                            case 3: {
                                valid = data instanceof String;
                                break;
                            }
                        }
                    }
                    // An ordinal outside 0 to 3 leaves valid false, so the response is rejected.
                    ok = valid;
                }

                String tag = label;
                ResultCallback cb = this.callback;
                if (ok) {
                    DeviceLog.info(tag + "ok");
                    if (cb != null) {
                        cb.onResult(8, data);
                    }
                } else {
                    DeviceLog.info(tag + "failed, wrong data=" + data);
                    if (cb != null) {
                        cb.onResult(1, null);
                    }
                }

                return;
            }
            default: {
                boolean ok;
                if (expectedType == 0) {
                    ok = status == 204;
                } else {
                    boolean valid = false;
                    if (status == 200) {
                        switch (ControlTypes.ordinal(expectedType)) {
                            case 0: {
                                valid = data instanceof byte[];
                                break;
                            }
                            case 1: {
                                valid = data instanceof JSONObject;
                                break;
                            }
                            case 2: {
                                valid = data instanceof JSONArray;
                                break;
                            }
                            case 3: {
                                valid = data instanceof String;
                                break;
                            }
                        }
                    }
                    ok = valid;
                }

                String tag = label;
                ResultCallback cb = this.callback;
                if (ok) {
                    DeviceLog.info(tag + "ok");
                    if (cb != null) {
                        cb.onResult(8, data);
                    }
                } else {
                    DeviceLog.info(tag + "failed, wrong data=" + data);
                    if (cb != null) {
                        cb.onResult(1, null);
                    }
                }
            }
        }

    }

    public ResponseValidator(int expectedType, ResultCallback callback, String label) {
        mode = 0;
        this.expectedType = expectedType;
        this.label = label;
        this.callback = callback;
    }

    /**
     * Shortcut for a validator with expectedType 2; its check is the same as the other
     * constructor's.
     */
    public ResponseValidator(String label, ResultCallback callback) {
        this.mode = 1;
        this.expectedType = 2;
        this.label = label;
        this.callback = callback;
    }
}
