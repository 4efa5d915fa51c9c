/*
 * Sends account create and modify requests after a confirmation and applies the cloud's replies to
 * the domain's user. onConfirm with kind 0 PUTs the account JSON plus sessionTag to user/ plus the
 * uuid, using the user's session. Any other kind POSTs the account JSON to user. Both chain a
 * kind-1 UserCallback for the reply, which copies the returned user id and session onto the
 * account and installs it with domain.setUser, and a kind-7 StatusMapper for errors. onResult with
 * any kind other than 1 parses a fetched user, carries over password and session, and installs it.
 */
package app.cloud.network;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;

import java.net.URL;

import app.model.UserAccount;

import app.log.DeviceLog;
import errors.ErrorLog;

import org.json.JSONObject;

public final class UserCallback implements ConfirmCallback, ResponseCallback, ResultCallback {

    public final int kind;

    public final CloudConnector connector;
    public final UserAccount user;
    public final ResultCallback callback;  // handler

    public UserCallback(CloudConnector connector, UserAccount user,
                        ResultCallback callback,
                        int kind) {
        this.kind = kind;
        this.connector = connector;
        this.user = user;
        this.callback = callback;
    }

    @Override
    public void onResult(int status, Object result) {
        // Kind 1 requires a JSONObject result; the status is not checked.
        if (kind == 1) {
            // createUser / modifyUser result
            CloudConnector conn = connector;
            ResultCallback handler = callback;
            if (result instanceof JSONObject) {
                JSONObject json = (JSONObject) result;
                String userId = json.optString("user", null);
                String session = json.optString("session", null);
                UserAccount user1 = user;
                // A missing user or session field keeps the value already on the account; for
                // example, a modify reply without a session keeps the old one.
                if (userId != null) {
                    user1.uuid = userId;
                }
                if (session != null) {
                    user1.session = session;
                }
                // setUser runs before the handler call, so the domain already holds this account
                // when 8 is reported.
                conn.domain.setUser(user1);
                if (handler != null) {
                    handler.onResult(8, user1);
                }
            }
            else {
                // failed to get UserID or Session
                if (handler != null) {
                    handler.onResult(1, null);
                }
            }
            return;
        }
        // getUser

        CloudConnector connector = this.connector;

        ResultCallback handler = callback;
        if (status == 8) {
            // In the getUser path, a status of 8 leads to the result being cast to JSONObject
            // without a type check.
            JSONObject json = (JSONObject) result;
            DeviceLog.info("getUser result=" + json);
            Domain domain = connector.domain;
            UserAccount copyUser = UserAccount.parse(json, domain);
            // If parsing gives null, the domain keeps its current user and 8 is still reported.
            if (copyUser == null) {
                // failed to parse user result
            } else {
                UserAccount oldUser = user;
                // update with old password
                copyUser.password = oldUser.password;
                copyUser.session = oldUser.session;
                domain.setUser(copyUser);
            }
            if (handler != null) {
                // The handler receives domain.user, so after a parse failure it gets the existing
                // user.
                handler.onResult(8, domain.user);
            }
        } else {
            // failed getting user data
            if (handler != null) {
                handler.onResult(status, result);
            }
        }
    }

    @Override
    public void onConfirm(boolean confirmed) {
        if (kind != 0) {
            // createUser

            CloudConnector connector = this.connector;
            UserAccount user = this.user;
            ResultCallback handler = callback;

            if (confirmed) {
                try {
                    URL url = new URL(connector.baseUrl, "user");
                    CloudRequest request = new CloudRequest(url, connector);
                    request.method = "POST";
                    JSONObject json = user.toAccountJson();
                    request.setJsonBody(json);
                    // Kind 1 for the reply handler routes the reply to the createUser/modifyUser
                    // branch of onResult.
                    request.responseHandler = new UserCallback(connector, user, handler, 1); // result
                    request.errorCallback = new StatusMapper(handler, 7); // error
                    request.start();
                } catch (Exception e) {
                    ErrorLog.logException("createUser got:", e, e);
                    if (handler != null) {
                        handler.onResult(1, null);
                    }
                }
            } else {
                if (handler != null) {
                    // A declined confirmation reports 6 and no request is made.
                    handler.onResult(6, null);
                }
            }
            return;
        }
        // modifyUser
        CloudConnector connector = this.connector;
        UserAccount user = this.user;
        ResultCallback handler = callback;
        if (confirmed) {
            try {
                // The uuid must already be set. The account's session is sent as userId, and
                // sessionTag is added as token, which the create request does not send.
                URL url = new URL(connector.baseUrl, "user/" + user.uuid);
                CloudRequest request = new CloudRequest(url, connector);
                request.method = "PUT";
                request.userId = user.session;
                JSONObject json = user.toAccountJson();
                json.put("token", connector.domain.sessionTag);
                request.setJsonBody(json);
                request.responseHandler = new UserCallback(connector, user, handler, 1);
                request.errorCallback = new StatusMapper(handler, 7); // error
                // Modify uses the same reply and error handlers as create, so both end in the
                // kind-1 branch of onResult or in StatusMapper kind 7.
                request.start();
            } catch (Exception e) {
                ErrorLog.logException("modifyUser got:", e, e);
                if (handler != null) {
                    handler.onResult(1, null);
                }
            }
        } else {
            // canceled
            if (handler != null) {
                handler.onResult(6, null);
            }
        }
    }

}
