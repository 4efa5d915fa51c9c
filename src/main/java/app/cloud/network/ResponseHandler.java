/*
 * Applies a cloud result to the domain and then passes it on to another callback. The single
 * onResult serves as both ResultCallback and ResponseCallback, since their methods share one
 * signature. Modes 0 to 2 treat 8 as success, as the other callbacks here do. Mode 0 settles
 * device sync state, modes 1 and 2 build lists of AccessControl or Network2 objects from a JSON
 * array, and any other mode tells the domain that the user changed.
 */
package app.cloud.network;


import model.Network2;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;

import java.util.ArrayList;

import app.model.AccessControl;
import app.model.DeviceState;
import app.model.DeviceTracker;
import app.model.UserAccount;

import text.StringFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResponseHandler implements ResultCallback, ResponseCallback {
    public final CloudConnector connector;
    public final ResultCallback callback;

    // 0: device sync result, 1: network roles list, 2: networks list, otherwise domain change
    public final int mode;

    @Override
    public void onResult(int status, Object data) {
        switch (mode) {
            case 0: {
                Domain domain = connector.domain;
                // On success, every device whose status is 2 is reset to 0 and the tracker is
                // saved; on any other code, pending device changes are cleared instead. The
                // original status and data are forwarded either way.
                if (status == 8) {
                    DeviceTracker tracker = domain.devicePersister;
                    int size = tracker.devices.size();
                    for (int i = 0; i < size; ++i) {
                        DeviceState state = (DeviceState)tracker.devices.valueAt(i);
                        if (state != null && state.status == 2) {
                            state.status = 0;
                            tracker.dirty = true;
                        }
                    }

                    tracker.save();
                } else {
                    domain.devicePersister.clearPending();
                }

                ResultCallback callback = this.callback;
                if (callback != null) {
                    callback.onResult(status, data);
                }

                return;
            }
            case 1: {
                CloudConnector connector = this.connector;
                ResultCallback callback = this.callback;
                if (status == 8) {
                    // Status 8 must come with a JSONArray here; any other type throws
                    // ClassCastException.
                    JSONArray array = (JSONArray)data;
                    ArrayList<AccessControl> arrayList = new ArrayList<>();
                    int size = array.length();

                    for (int i = 0; i < size; ++i) {
                        JSONObject item = array.optJSONObject(i);
                        Domain domain = connector.domain;
                        AccessControl access = AccessControl.fromJson(item, domain);
                        UserAccount account = UserAccount.parse(item, domain);
                        // Each entry is added even when no user can be parsed from it. Only a
                        // parsed user sets uuid from the "user" key, the extras, and a name formed
                        // as last name, space, first name.
                        if (account != null) {
                            account.uuid = item.optString("user", null);
                            access.extras = account;
                            access.accessName = StringFormat.concat(account.lastName, " ", account.firstName);
                        }

                        arrayList.add(access);
                    }

                    if (callback != null) {
                        callback.onResult(8, arrayList);
                    }
                } else if (callback != null) {
                    callback.onResult(status, data);
                }

                return;
            }
            case 2: {
                CloudConnector connector = this.connector;
                ResultCallback callback = this.callback;
                if (status == 8) {
                    JSONArray array = (JSONArray)data;
                    ArrayList<Network2> arrayList = new ArrayList<>();
                    int size = array.length();

                    for (int i = 0; i < size; ++i) {
                        JSONObject item = array.optJSONObject(i);
                        // Elements that are not JSON objects are skipped, so an array of three
                        // with one string in it gives a list of two.
                        if (item != null) {
                            Network2 network = connector.domain.createNetwork();
                            network.applyCommonFields(item, false);
                            arrayList.add(network);
                        }
                    }

                    if (callback != null) {
                        callback.onResult(8, arrayList);
                    }
                } else if (callback != null) {
                    // Unlike mode 1, a failure passes the status without data.
                    callback.onResult(status, null);
                }

                return;
            }
            default: {
                // Runs for every status, and the callback always gets 8 with the data.
                this.connector.domain.userChanged();
                ResultCallback callback = this.callback;
                if (callback != null) {
                    callback.onResult(8, data);
                }

                return;
            }
        }
    }

    public ResponseHandler(CloudConnector connector, ResultCallback callback, int mode) {
        this.mode = mode;
        this.connector = connector;
        this.callback = callback;
    }
}
