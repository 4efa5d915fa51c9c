/*
 * Converts raw request outcomes into the result codes a delegate callback expects, with kind
 * choosing the rule. On the response side (onResult), some kinds map HTTP 204 or 200 to 8 and
 * anything else to 1. Others check the shape of the payload before reporting 8, and kinds not
 * listed there report 8 unconditionally. On the error side (onStatus), some kinds report a flat 1
 * and many convert the status with CloudConnector.toErrorType. The rest, including every kind not
 * listed, use GatewayConnector.mapHttpStatus and pass the error text along.
 */
package app.cloud.network;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.gateway.cloud.GatewayConnector;
import veldenia.ambi.util.UiUtils;

import app.log.DeviceLog;

import org.json.JSONObject;

public final class StatusMapper implements ResponseCallback, StatusListener, ResultCallback {

    public final int kind;
    /**
     * Most branches skip the call when delegate is null.
     */
    public final ResultCallback delegate;



    public StatusMapper(ResultCallback delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public void onResult(int status, Object result) {
        if (kind == 0) {
            if (delegate != null) {
                // Kinds 0 and 14 apply the same rule: HTTP 204 gives 8, any other status gives 1,
                // and the response body is dropped. For example, 200 with a body reports 1.
                delegate.onResult(status == 204 ? 8 : 1, null);
            }
            return;
        }
        if (kind == 2) {
            // Kind 2 ignores the status and checks only the type: a JSONObject is forwarded with
            // 8, anything else gives 1.
            if (result instanceof JSONObject) {
                DeviceLog.info("syncNetwork ok");
                if (delegate != null) {
                    delegate.onResult(8, result);
                }
                return;
            } else {
                DeviceLog.info("syncNetwork failed, wrong data " + result);
                if (delegate != null) {
                    delegate.onResult(1, null);
                }
                return;
            }
        }
        // Kind 4 reports 8 whatever the status and result are.
        if (kind == 4)
        {
            if (delegate != null) {
                delegate.onResult(8, null);
            }
            return;
        }
        if (kind == 9) {
            // Kind 9 needs status 8 and a JSONObject that has a session key. If any of these
            // fails, the original status is forwarded with null; for example, status 8 with JSON
            // that lacks session reports 8 with null.
            if (status == 8) {
                if (result instanceof JSONObject) {
                    JSONObject json = (JSONObject)result;
                    if (json.has("session")) {
                        if (delegate != null) {
                            delegate.onResult(8, json);
                        }
                        return;
                    }
                }
            }
            // no session tag
            if (delegate != null ) {
                delegate.onResult(status, null);
            }
            return;
        }
        if (kind == 14) {
            // success on 204 No Content, anything else is an error result
            if (delegate != null) {
                delegate.onResult(status == 204 ? 8 : 1, null);
            }
            return;
        }
        if (kind == 19) {
            // The log line says ok for every status, but only 204 is reported as 8.
            DeviceLog.info("resetPasswordWithEmail ok, status=" + status);

            if (status == 204) {
                if (delegate != null) {
                    delegate.onResult(8, null);
                }
            }
            else {
                if (delegate != null) {
                    delegate.onResult(1, null);
                }
            }
            return;
        }
        if (kind == 21) {
            if (delegate != null) {
                // Kind 21 expects 200 rather than 204, and forwards the result in both cases, so a
                // 1 report still carries the body.
                delegate.onResult(status == 200 ? 8 : 1, result);
            }
            return;
        }
        if (kind == 22) {
            if (status == 8) {
                if (delegate != null) {
                    // On status 8, kind 22 casts the result to CharSequence and passes it through
                    // UiUtils.asString; other statuses are forwarded with null.
                    delegate.onResult(8, UiUtils.asString((CharSequence) result));
                }
            } else {
                if (delegate != null) {
                    delegate.onResult(status, null);
                }
            }
            return;
        }
        // Any kind not matched above, such as 1 or 3, reports 8 with no result.
        delegate.onResult(8, null);
    }

    @Override
    public void onStatus(String error, int status) {
        // Kinds 1, 3, 5, 11 and 15 collapse every error to 1 and drop the message.
        if (kind == 1) {
            if (delegate != null) {
                delegate.onResult(1, null);
            }
            return;
        }
        if (kind == 3) {
            // loginUser error
            if (delegate != null) {
                delegate.onResult(1, null);
            }
            return;
        }
        if (kind == 5) {
            if (delegate != null) {
                delegate.onResult(1, null);
            }
            return;
        }
        if (kind == 6) {
            if (delegate != null) {
                // Kinds 6, 7, 8, 10, 12, 13, 16, 17, 18 and 23 convert the status with
                // CloudConnector.toErrorType and send no message.
                delegate.onResult(CloudConnector.toErrorType(status), null);
            }
            return;
        }
        if (kind == 7) {
            // createUser / modifyUser error
            if (delegate != null) {
                delegate.onResult(CloudConnector.toErrorType(status), null);
            }
            return;
        }
        if (kind == 8) {
            if (delegate != null) {
                delegate.onResult(CloudConnector.toErrorType(status), null);
            }
            return;
        }
        if (kind == 10) {
            // modifySite error
            if (delegate != null) {
                delegate.onResult(CloudConnector.toErrorType(status), null);
            }
            return;
        }
        if (kind == 11) {
            // loginWithEmail error
            DeviceLog.info("email login failed: status=" + status + " error=" + error);
            if (delegate != null) {
                delegate.onResult(1, null);
            }
            return;
        }
        if (kind == 12) {
            if (delegate != null) {
                delegate.onResult(CloudConnector.toErrorType(status), null);
            }
            return;
        }
        if (kind == 13) {
            // createSite error
            DeviceLog.info("createSite failed: status=" + status + " error=" + error);
            if (delegate != null) {
                delegate.onResult(CloudConnector.toErrorType(status), null);
            }
            return;
        }
        if (kind == 15) {
            if (delegate != null) {
                delegate.onResult(1, null);
            }
            return;
        }
        if (kind == 16) {
            if (delegate != null) {
                delegate.onResult(CloudConnector.toErrorType(status), null);
            }
            return;
        }
        if (kind == 17) {
            if (delegate != null) {
                delegate.onResult(CloudConnector.toErrorType(status), null);
            }
            return;
        }
        if (kind == 18) {
            if (delegate != null) {
                delegate.onResult(CloudConnector.toErrorType(status), null);
            }
            return;
        }

        if (kind == 20) {
            // resetPasswordWithEmail, error
            DeviceLog.info("resetPasswordWithEmail failed, status=" + status + " error=" + error);
            if (delegate != null) {
                // Of the branches that use toErrorType, kind 20 is the only one that also forwards
                // the error text.
                delegate.onResult(CloudConnector.toErrorType(status), error);
            }
            return;
        }
        if (kind == 23) {
            if (delegate != null) {
                delegate.onResult(CloudConnector.toErrorType(status), null);
            }
            return;
        }
        if (kind == 24) {
            // Kinds 24 and 25, and every kind not listed above (for example 0, 2 or 9), convert
            // the status with GatewayConnector.mapHttpStatus and forward the error text.
            int errorType = GatewayConnector.mapHttpStatus(status);
            delegate.onResult(errorType, error);
            return;
        }
        if (kind == 25) {
            int errorType = GatewayConnector.mapHttpStatus(status);
            delegate.onResult(errorType, error);
            return;
        }
        int errorType = GatewayConnector.mapHttpStatus(status);
        delegate.onResult(errorType, error);
    }
}
