/*
 * Models one access entry as an id, a name, a role and a list of networks, converted to and from
 * JSON. fromJson asks the given Domain to turn each network object into a network, and toJson
 * writes the same keys back, so a round trip keeps the id, name, role and each network's id and
 * name. equals compares exactly those values.
 */
package app.model;

import model.Network2;


import app.log.DeviceLog;
import veldenia.ambi.model.Domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccessControl {
  public final String accessId;
  /**
   * Holds Network2 items; the list object itself is fixed, so fromJson refills it in place rather
   * than replacing it.
   */
  public final ArrayList networks;
  public String accessName;
  public KeyRole role;
  /**
   * Optional; when set, it adds its own keys to the object built by toJson.
   */
  public BitmapJsonExportable extras;

  public AccessControl(String id, String key, KeyRole role) {
    accessId = id;
    accessName = key;
    this.role = role;
    networks = new ArrayList();
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AccessControl)) return false;
    AccessControl controller = (AccessControl)other;
    if ((!Objects.equals(accessId, controller.accessId)) || (!Objects.equals(accessName, controller.accessName)) || role != controller.role) return false;
    ArrayList nets1 = networks;
    ArrayList nets2 = controller.networks;
    if (nets1 == nets2) return true;
    // Networks must match one for one in the same order, and only id and name are compared, so the
    // same networks in another order make two entries unequal.
    if (nets1 == null || nets2 == null || nets1.size() != nets2.size()) return false;
    int i = 0;
      for (Iterator iter1 = nets1.iterator(); iter1.hasNext();) {
        Network2 network = (Network2)iter1.next();
        Network2 other1 = (Network2)nets2.get(i++);
        if (!Objects.equals(network.id, other1.id)) return false;
        if (!Objects.equals(network.name, other1.name)) return false;
      }

    return true;
  }

  public static AccessControl fromJson(JSONObject source, Domain domain) {
    if (source == null) return null;
    // A missing role key reads as 0 and is passed to KeyRole.fromOrdinal as such.
    KeyRole role = KeyRole.fromOrdinal(source.optInt("role"));
    String id = source.optString("id", null);
    String name = source.optString("name", null);
    AccessControl controller = new AccessControl(id, name, role);
    JSONArray networksIds = source.optJSONArray("networks");
    if (networksIds != null) {
      int size2 = networksIds.length();
      if (size2 > 0) {
        DeviceLog.info("AccessControl importFrom networks: " + networksIds);
        ArrayList nets = new ArrayList();
        for (int i = 0; i < size2; ++i) {
          JSONObject obj = networksIds.optJSONObject(i);
          // Items that are not objects are skipped, so the list can end up shorter than the array.
          if (obj == null) continue;
          nets.add(domain.importNetwork(obj));
        }
        controller.networks.clear();
        controller.networks.addAll(nets);
      }
    }
    return controller;
  }

  public final JSONObject toJson() {
    JSONObject json = null;
    try {
      json = new JSONObject();
      if (accessId != null) json.put("id", accessId);
      if (accessName != null) json.put("name", accessName);
      // role is written through ordinal(), so it must be non-null here.
      json.put("role", role.ordinal());
      if (!networks.isEmpty()) {
        JSONArray networksJson = new JSONArray();
        for (Iterator iter = networks.iterator(); iter.hasNext();) {
          Network2 network = (Network2)iter.next();
          JSONObject networkJson = new JSONObject();
          if (network.id != null) networkJson.put("id", network.id);
          if (network.name != null) networkJson.put("name", network.name);
          // The network adds any further fields of its own after id and name.
          network.writeToJson(networkJson);
          networksJson.put(networkJson);
        }
        json.put("networks", networksJson);
      }
      if (extras != null) extras.writeToJson(json);
    } catch(JSONException e) {
      DeviceLog.error(this + " export: " + e, e);
    }
    return json;
  }

  @Override
  public final String toString() {
    return "AccessControl: name=" + accessName + ", id=" + accessId
	        + ", role=" + role;
  }
}
