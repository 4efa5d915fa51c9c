/*
 * Turns cloud responses about a Network2 into updates on that object and a result code for the
 * caller. onResult handles kind 1 (creation: stores id, session and key id, sets the admin role
 * and revision 1), kind 3 (login: stores session and key id and sets the role) and kind 5 (fetch:
 * applies common fields or marks the network not found). Any other kind is treated by onResult as
 * a finished removal. onStatus handles errors: kinds 0, 2 and 4 log and report the status
 * converted by CloudConnector.toErrorType, and every other kind reports 1. The network object is
 * changed in place.
 */
package app.cloud.network;


import model.Network2;
import veldenia.ambi.gateway.cloud.CloudConnector;

import app.model.KeyRole;
import app.model.NetworkStatus;
import app.model.NetworkType;

import app.log.DeviceLog;
import errors.ErrorLog;

import org.json.JSONObject;

final public class NetworkCallback implements StatusListener, ResponseCallback, ResultCallback {

    /**
     * kind selects a branch in both methods; the values tested differ: onResult checks 1, 3 and 5,
     * and onStatus checks 0, 2 and 4.
     */
    public final int kind;
    public final Network2 network;
    public final ResultCallback callback;

    public NetworkCallback(Network2 network, ResultCallback handler, int kind) {
        this.kind = kind;
        this.network = network;
        this.callback = handler;
    }

    @Override
    public void onResult(int status, Object result) {
        if (kind == 1) {
            // For creation the status is not checked; only the type of the result decides between
            // 8 and 1.
            if (result instanceof JSONObject) {
                JSONObject json = (JSONObject) result;
                DeviceLog.info("createNetwork ok, network=" + json.optString("network", null));

                Network2 network1 = this.network;
                // optString with a null fallback leaves id null when the field is missing, and
                // optInt gives 0 for a missing keyID, so neither throws.
                String id = json.optString("network", null);
                network1.id = id;

                String session = json.optString("session", null);
                network1.setSession(session);

                int keyId = json.optInt("keyID");
                network1.keyId = keyId;
                // A newly created network is always recorded with the admin role and revision 1,
                // whatever the response contains.
                network1.role = KeyRole.RoleAdmin;
                network1.revision = 1;
                if (callback != null) {
                    callback.onResult(8, network1);
                }
            } else {
                DeviceLog.info("createNetwork failed, wrong data " + result);
                if (callback != null) {
                    callback.onResult(1, null);
                }
            }
            return;
        }
        if (kind == 3) {
            if (result instanceof JSONObject) {
                // login result
                JSONObject json = (JSONObject) result;
                String session = json.optString("session", null);

                Network2 network = this.network;
                network.setSession(session);
                int keyId = json.optInt("keyID");
                network.keyId = keyId;

                // An explicit role field wins, but if its number does not map to a KeyRole the
                // previous role is kept. Without a role field, the manager flag chooses admin or
                // user; a missing flag reads as false, which gives user.
                if (json.has("role")) {
                    int roleO = json.optInt("role");
                    KeyRole role = KeyRole.fromOrdinal(roleO);
                    if (role != null) {
                        network.role = role;
                    }
                } else {
                    boolean manager = json.optBoolean("manager");
                    network.role = manager ? KeyRole.RoleAdmin : KeyRole.RoleUser;
                }

                DeviceLog.info("Login ok: network=" + network.id + " keyID=" + network.keyId + " role=" + network.role);
                if (callback != null) {
                    // Unlike creation, login reports 8 with a null result instead of the network.
                    callback.onResult(8, null);
                }
            } else {
                DeviceLog.info("Login failed, wrong data " + result);
                if (callback != null) {
                    callback.onResult(1, null);
                }
            }
            return;
        }
        if (kind == 5) {
            Network2 net = this.network;
            ResultCallback cb = this.callback;
            if (status == 8) {
                // On status 8 the result is cast to JSONObject without a type check and passed to
                // applyCommonFields.
                JSONObject json = (JSONObject)result;
                net.applyCommonFields(json, true);
                if (cb != null) {
                    cb.onResult(8, net);
                }
            } else {
                // Status 4, or status 6 on a network whose type is still unknown, marks the
                // network NotFound before the status is forwarded. For example, status 6 on a
                // network of known type forwards 6 and leaves its status unchanged.
                if ((status == 4) || (status == 6 && net.type == NetworkType.NetworkTypeUnknown)) {
                    net.setStatus(NetworkStatus.NetworkStatusNotFound);
                }
                if (cb != null) {
                    cb.onResult(status, null);
                }
            }
            return;
        }
        // Every kind other than 1, 3 and 5 ends here and reports 8 without looking at status or
        // result.
        DeviceLog.info("removeNetwork ok, network=" + this.network);
        if (callback != null) {
            callback.onResult(8, null);
        }
    }

    @Override
    public void onStatus(String msg, int status) {
        if (kind == 0) {
            // syncNetwork, error
            ErrorLog.appendAndLog(new StringBuilder("syncNetwork failed, network=").append(network).append(", status=").append(status)
                    .append(", error="), msg);
            if (callback != null) {
                callback.onResult(CloudConnector.toErrorType(status), null);
            }
            return;
        }
        if (kind == 2) {
            // createNetwork, error
            ErrorLog.appendAndLog(new StringBuilder("createNetwork failed: network=").append(network).append(" status=").append(status)
                    .append(" error="), msg);
            if (callback != null) {
                callback.onResult(CloudConnector.toErrorType(status), null);
            }
            return;
        }
        if (kind == 4) {
            // login, error
            ErrorLog.appendAndLog(new StringBuilder("Login failed: network=").append(network.id).append(" status=").append(status)
                    .append(" error="), msg);
            if (callback != null) {
                callback.onResult(CloudConnector.toErrorType(status), null);
            }
            return;
        }
        // removeNetwork, error
        DeviceLog.info("removeNetwork failed, network=" + network);
        if (callback != null) {
            callback.onResult(1, null);
        }
    }

}
