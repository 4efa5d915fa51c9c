/*
 * Turns a failed request's status into a log entry and a numeric error type for a result callback.
 * Mode 0 leaves the mapping to the connector's toErrorType, and any other mode uses the table
 * written out below. Both modes log the prefix, the status and the message before calling back.
 */
package app.cloud.network;

import veldenia.ambi.gateway.cloud.CloudConnector;

import errors.ErrorLog;

public final class ErrorResultAdapter implements StatusListener {
    public final ResultCallback callback;
    /**
     * Placed directly before "failed" in the log text, with no space added.
     */
    public final String prefix;
    public final int mode;

    @Override
    public void onStatus(String message, int code) {
        switch (mode) {
            case 0: {
                ErrorLog.logMessage(new StringBuilder().append(this.prefix).append("failed, status=").append(code).append(" error="), message);
                ResultCallback callback = this.callback;
                // With no callback, the failure is only logged.
                if (callback != null) {
                    callback.onResult(CloudConnector.toErrorType(code), message);
                    return;
                }
                return;
            }
            default: {
                ErrorLog.logMessage(new StringBuilder().append(this.prefix).append("failed, status=").append(code).append(" error="), message);
                ResultCallback cb = this.callback;
                if (cb != null) {
                    int errorType;
                    // For example, 403 gives 3, and 404 or 410 give 4. The -1 that HttpRequest.run
                    // reports for a thrown exception falls to the default, 1. Status 0 gives 6.
                    switch (code) {
                        case 0: {
                            errorType = 6;
                            break;
                        }
                        case 401: {
                            errorType = 2;
                            break;
                        }
                        case 410:
                        case 404: {
                            errorType = 4;
                            break;
                        }
                        case 500: {
                            errorType = 7;
                            break;
                        }
                        case 403: {
                            errorType = 3;
                            break;
                        }
                        default: {
                            errorType = 1;
                            break;
                        }
                    }

                    cb.onResult(errorType, message);
                }

                return;
            }
        }
    }

    public ErrorResultAdapter(int mode, ResultCallback callback, String prefix) {
        this.mode = mode;
        this.prefix = prefix;
        this.callback = callback;
    }
}
