/*
 * Wire that ForeignGateway uses to open and close a session with the external bridge. sendOpen
 * adds session, user, network, device and time-zone fields to openParams, which already holds
 * client and token, and sends it as "open". It then calls the listener's onOpened at once.
 * sendClose sends the same object as "close", and incoming payloads are ignored.
 */
package app.foreign;


import model.Network2;
import app.log.DeviceLog;
import app.model.UserAccount;
import veldenia.ambi.gateway.remote.CloudStream;
import veldenia.ambi.model.Domain;
import veldenia.ambi.pages.PayloadHolder;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class ForeignOpen extends Wire {

    /**
     * Shared by the open and close messages and changed in place, so a later open overwrites
     * earlier keys.
     */
    public final JSONObject openParams = new JSONObject();

    public ForeignOpen(final CloudStream parent, final Network2 network) {
        super(parent, network, 1);
    }

    @Override
    public final void sendOpen(final String bridge) {
        final JSONObject params = openParams;
        final Network2 network = this.network;
        if (network == null) {
            return;
        }
        final Domain domain = network.domain;
        final Calendar cal = Calendar.getInstance();
        TimeZone tz = network.timeZone;
        if (tz != null) {
            cal.setTimeZone(tz);
        }
        // Without a network time zone, the calendar's default zone is used.
        tz = cal.getTimeZone();

        // Offsets in minutes
        final int dstOffset = (tz.getOffset(cal.getTimeInMillis()) / 60000), offset = (tz.getRawOffset() / 60000);

        // tz_offset is the raw offset in minutes and tz_dst the extra daylight-saving minutes now
        // in effect; a raw offset of 60 with a current offset of 120 gives tz_offset 60 and tz_dst
        // 60.
        try {
            params.put("session", network.session == null ? "" : network.session);
            final UserAccount u = domain.user;
            final String userSession = (u != null ? u.session : null);
            params.put("userSession", userSession != null ? userSession : "");
            params.put("network", network.uuid);
            params.put("network_name", network.name);
            params.put("tz_offset", offset);
            params.put("tz_dst", dstOffset - offset);
            params.put("user", network.email);
            params.put("device", domain.deviceFingerprint);
            params.put("device_name", domain.casa.getBluetoothName());
        } catch (final JSONException e) {
            // On failure the open is still sent with whatever keys were set.
            DeviceLog.error("ExtWire sendOpen: " + e, e);
        }
        send("open", params);

        final WireListener fl = listener;
        if (fl != null) {
            fl.onOpened(this);
        }
    }

    @Override
    public final void sendClose() {
        send("close", openParams);
    }

    @Override
    public final void dispatch(final PayloadHolder msg) {
    }
}
