/*
 * Holds one network interface's name, type, SSID, active flag and signal strength, which fromJson
 * reads from a JSON object.
 */
package app.model;

import org.json.JSONObject;

public final class NetworkInterface {
  public final String name;
  public final NetworkType2 interfaceType;
  public final String ssid;
  public final boolean active;

  public final Integer rssi;


  public NetworkInterface(String name, NetworkType2 interfaceType, String ssid, boolean active, Integer rssi) {
	  this.name = name;
	  this.interfaceType = interfaceType;
	  this.ssid = ssid;
	  this.active = active;
	  this.rssi = rssi;
  }

  public static NetworkInterface fromJson(JSONObject json) {
    String interFaceType = json.optString("interfaceType");
    NetworkType2 type = (NetworkType2)NetworkType2.BY_KEY.get(interFaceType);
    // A missing or unknown interfaceType falls back to ETHERNET.
    if (type == null) type = NetworkType2.ETHERNET;
    // "primary" is read but not kept
    json.optBoolean("primary");
    // Missing strings become empty and a missing rssi becomes 0, so rssi is never null on this
    // path.
    return new NetworkInterface(json.optString("name"), type, json.optString("ssid"), json.optBoolean("active"), json.optInt("rssi"));
  }
}
