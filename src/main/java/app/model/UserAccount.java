/*
 * Account model for a signed-in user: profile and login fields, a session token, and two lists of
 * AccessControl entries, one for sites and one for networks. parse and loadFrom fill it from JSON,
 * linking each site entry to a SiteGroup and each network entry to a network imported through the
 * domain. toExportJson writes the same shape back. equals compares every field and both lists
 * element by element. detachControls gathers the distinct networks reachable from both lists and
 * calls synchronize(null) on each one once.
 */
package app.model;

import model.Network2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import veldenia.ambi.model.Domain;
import veldenia.ambi.util.UiUtils;

import app.log.DeviceLog;
import text.StringFormat;
import app.ui2.HostActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserAccount implements BitmapJsonExportable {
    public String company;
    public final Domain domain;
    public String email;
    public String firstName;
    public String lastName;
    public String mobile;
    /**
     * Raw list of AccessControl entries whose extras hold the network imported from the same JSON.
     */
    public final ArrayList networks;
    public String password;
    /**
     * Entries whose extras hold the SiteGroup built from the same JSON.
     */
    public final ArrayList<AccessControl> sites;
    public String uuid;
    public String session;

    public UserAccount(Domain domain) {
        this.domain = domain;
        this.sites = new ArrayList();
        this.networks = new ArrayList();
    }

    /**
     * Positional equality. It is true for the same list object and false when first is null or the
     * sizes differ; otherwise each pair must match by equals. For example, [a, b] against [b, a]
     * is false.
     */
    public static boolean sameItems(ArrayList first, ArrayList second) {
        if (first == second) {
            return true;
        }
        if (first == null || first.size() != second.size()) {
            return false;
        }
        int i = 0;
        for (AccessControl item : (ArrayList<AccessControl>) first) {
            Object control2 = second.get(i);
            if (!item.equals(control2)) {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Linear search that returns the first entry whose accessId equals searchedId, or null if none
     * does. A null searchedId matches an entry whose accessId is also null.
     */
    public static AccessControl findItem(String searchedId, Iterable iterable) {
        for (AccessControl accessControl : (Iterable<AccessControl>) iterable) {
            String id = accessControl.accessId;
            byte[] table = UiUtils.byteTable;
            if (Objects.equals(id, searchedId)) {
                return accessControl;
            }
        }
        return null;
    }

    /**
     * Returns null for a null payload or when the loaded account has no email, so callers get
     * either an account with an email or nothing.
     */
    public static UserAccount parse(JSONObject payload, Domain domain) {
        if (payload == null) {
            return null;
        }
        UserAccount account = new UserAccount(domain);
        account.loadFrom(payload);
        if (account.email == null) {
            return null;
        }
        return account;
    }

    @Override
    public final Bitmap getIcon() {
        HostActivity activity = this.domain.casa;
        byte[] table = UiUtils.byteTable;
        // Decodes a fixed drawable through the domain's host activity on each call; the bitmap is
        // not kept.
        return BitmapFactory.decodeResource(activity.getResources(), 2131230992);
    }

    /**
     * Builds on toAccountJson and adds session and uuid only when they are set. It then adds one
     * toJson object per site and per network, in list order. On a JSONException it logs and
     * returns null, not a partial object.
     */
    public final JSONObject toExportJson() {
        try {
            JSONObject json = toAccountJson();
            String session = this.session;
            if (session != null) {
                json.put("session", session);
            }
            String uuid = this.uuid;
            if (uuid != null) {
                json.put("uuid", uuid);
            }
            JSONArray sitesArray = new JSONArray();
            Iterator it = this.sites.iterator();
            while (it.hasNext()) {
                sitesArray.put(((AccessControl) it.next()).toJson());
            }
            json.put("sites", sitesArray);
            JSONArray networksArray = new JSONArray();
            Iterator it2 = this.networks.iterator();
            while (it2.hasNext()) {
                networksArray.put(((AccessControl) it2.next()).toJson());
            }
            json.put("networks", networksArray);
            return json;
        } catch (JSONException e) {
            DeviceLog.error(this + " export: " + e, e);
            return null;
        }
    }

    /**
     * org.json's put removes the key when the value is null, so unset fields are simply absent.
     * The JSONException is left to the caller.
     */
    public final JSONObject toAccountJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("email", this.email);
        object.put("password", this.password);
        object.put("firstName", this.firstName);
        object.put("lastName", this.lastName);
        object.put("company", this.company);
        object.put("mobile", this.mobile);
        return object;
    }

    @Override
    public final void writeToJson(JSONObject json) {
    }

    /**
     * Two accounts are equal when all eight string fields match, with null matching null, and both
     * sites and networks hold equal entries in the same order.
     */
    @Override
    public final boolean equals(Object obj) {
        boolean z;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UserAccount)) {
            return false;
        }
        UserAccount other = (UserAccount) obj;
        String uuid = this.uuid;
        String secondId = other.uuid;
        byte[] table = UiUtils.byteTable;
        if (Objects.equals(uuid, secondId)
                && Objects.equals(this.email, other.email)
                && Objects.equals(this.password, other.password)
                && Objects.equals(this.session, other.session)
                && Objects.equals(this.firstName, other.firstName)
                && Objects.equals(this.lastName, other.lastName)
                && Objects.equals(this.company, other.company)
                && Objects.equals(this.mobile, other.mobile)) {
            ArrayList sites = this.sites;
            ArrayList sites2 = other.sites;
            // The lists match if they are the same object, or if they have the same size and each
            // pair is equal in order; z carries the result into the networks check.
            if (sites == sites2) {
                z = true;
            } else {
                if (sites == null || sites.size() != sites2.size()) {
                    z = false;
                } else {
                    Iterator it = sites.iterator();
                    Iterator it2 = sites2.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            AccessControl control = (AccessControl) it.next();
                            if (it2.hasNext()) {
                                if (!control.equals(it2.next())) {
                                    z = false;
                                    break;
                                }
                            } else {
                                z = false;
                                break;
                            }
                        } else {
                            z = !it2.hasNext();
                            break;
                        }
                    }
                }
            }
            if (z) {
                ArrayList networks = this.networks;
                ArrayList networks2 = other.networks;
                if (networks == networks2) {
                    return true;
                }
                // The sizes are already equal, so the paired iterators run out together.
                if (networks != null && networks.size() == networks2.size()) {
                    Iterator it3 = networks.iterator();
                    Iterator it4 = networks2.iterator();
                    while (true) {
                        if (!it3.hasNext()) {
                            return !it4.hasNext();
                        } else if (!((AccessControl) it3.next()).equals(it4.next())) {
                            return false;
                        }
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Overwrites email, names, company, mobile and uuid with what the JSON holds, or null when a
     * key is missing. The current password and session are kept when the incoming value is missing
     * or empty. Both lists are cleared and rebuilt, so no entry from an earlier load survives.
     */
    public final void loadFrom(JSONObject options) {
        this.email = options.optString("email", null);
        String password = options.optString("password", null);
        if (!(password == null || password.isEmpty())) {
            this.password = password;
        }
        this.firstName = options.optString("firstName", null);
        this.lastName = options.optString("lastName", null);
        this.company = options.optString("company", null);
        this.mobile = options.optString("mobile", null);
        this.uuid = options.optString("uuid", null);
        String session = options.optString("session", null);
        if (!(session == null || session.isEmpty())) {
            this.session = session;
        }
        JSONArray sitesJson = options.optJSONArray("sites");
        ArrayList siteList = this.sites;
        siteList.clear();
        Domain domain = this.domain;
        if (sitesJson != null) {
            int length = sitesJson.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject siteJson = sitesJson.optJSONObject(i);
                    AccessControl access = AccessControl.fromJson(siteJson, domain);
                    // Each site entry is parsed twice from the same JSON object: once as the
                    // AccessControl kept in the list, and once as the SiteGroup stored in its
                    // extras.
                    SiteGroup site = SiteGroup.fromJson(siteJson, domain, false);
                    access.extras = site;
                    ArrayList<Network2> networkArrayList = access.networks;
                    // The entry's networks are added to the site and told their site. updateMaxIds
                    // runs only when at least one network was added.
                    if (!networkArrayList.isEmpty()) {
                        for (Network2 network : networkArrayList) {
                            site.networks.add(network);
                            network.setSite(site, false);
                        }
                        site.updateMaxIds();
                    }
                    siteList.add(access);
                }
            }
        }
        JSONArray networksJson = options.optJSONArray("networks");
        ArrayList networks = this.networks;
        networks.clear();
        if (networksJson != null) {
            int length2 = networksJson.length();
            if (length2 > 0) {
                for (int i = 0; i < length2; i++) {
                    JSONObject networkJson = networksJson.optJSONObject(i);
                    AccessControl accessControl = AccessControl.fromJson(networkJson, domain);
                    // Each network entry is imported through the domain and attached as extras, in
                    // array order.
                    Network2 network2 = domain.importNetwork(networkJson);
                    accessControl.extras = network2;
                    networks.add(accessControl);
                }
            }
        }
    }

    /**
     * Collects every network reachable from the site and network entries, without duplicates (by
     * contains) and in first-seen order, so a network listed under both is synchronized once.
     */
    public final void detachControls() {
        ArrayList networks = new ArrayList();
        Iterator sites = this.sites.iterator();
        while (sites.hasNext()) {
            for (Network2 network : (ArrayList<Network2>) ((AccessControl) sites.next()).networks) {
                if (!networks.contains(network)) {
                    networks.add(network);
                }
            }
        }
        Iterator networks2 = this.networks.iterator();
        while (networks2.hasNext()) {
            for (Network2 network : (ArrayList<Network2>) ((AccessControl) networks2.next()).networks) {
                if (!networks.contains(network)) {
                    networks.add(network);
                }
            }
        }
        Iterator it3 = networks.iterator();
        while (it3.hasNext()) {
            ((Network2) it3.next()).synchronize(null);
        }
    }

    @Override
    public final String toString() {
        String email = this.email;
        String uuid = this.uuid;
        String firstName = this.firstName;
        String lastName = this.lastName;
        String company = this.company;
        String mobile = this.mobile;
        // The password is left out of the text; the session is included.
        return StringFormat.appendAndBuild(new StringBuilder("User(email=").append(email).append(", uuid=").append(uuid).append(", first=").append(firstName).append(", last=").append(lastName).append(", c=").append(company).append(", m=").append(mobile).append(", session="), this.session, ")");
    }
}
