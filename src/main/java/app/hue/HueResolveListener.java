/*
 * Handles resolution of a discovered network service as a Hue bridge. It builds an http base URL
 * from the host address and derives a 12-character bridge id. It passes a new HueGateway to the
 * connector. A failed resolve clears the connector's found service.
 */
package app.hue;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.text.TextUtils;

import veldenia.ambi.gateway.hue.HueConnector;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class HueResolveListener implements NsdManager.ResolveListener {
    public final HueConnector connector;

    public HueResolveListener(HueConnector hueConnector) {
        this.connector = hueConnector;
    }

    @Override // android.net.nsd.NsdManager.ResolveListener
    public final void onResolveFailed(NsdServiceInfo nsdServiceInfo, int i10) {
        this.connector.foundService = null;
    }

    @Override // android.net.nsd.NsdManager.ResolveListener
    public final void onServiceResolved(NsdServiceInfo nsdServiceInfo) {
        HueConnector hueConnector = this.connector;
        hueConnector.getClass();
        StringBuilder sb = new StringBuilder("http://");
        InetAddress host = nsdServiceInfo.getHost();
        sb.append(host != null ? host.getHostAddress() : null);
        sb.append("/");
        String sb2 = sb.toString();
        Map attributes = nsdServiceInfo.getAttributes();
        byte[] bridgeId = (byte[]) attributes.get("bridgeid");
        String str = bridgeId != null ? new String(bridgeId, StandardCharsets.UTF_8) : "";
        // A 16-character id keeps its first and last six characters: "AAAAAAxxxxBBBBBB" becomes
        // "AAAAAABBBBBB". A length other than 12 falls back to the host name's first dot-separated
        // label.
        if (str.length() == 16) {
            str = str.substring(0, 6) + str.substring(10);
        } else if (str.length() != 12) {
            String hostName = nsdServiceInfo.getHost().getHostName();
            str = hostName.split("\\.")[0];
        }
        // No gateway is created when the URL or the id is empty.
        if (TextUtils.isEmpty(sb2) || TextUtils.isEmpty(str)) {
            return;
        }
        hueConnector.onBridgeFound(new HueGateway(hueConnector, str, sb2));
    }
}
