/*
 * Stand-in for the cloud API that the app talks to (test support, not the real service). It runs
 * on localhost and keeps what it is sent (user accounts, sites, networks with their sessions and
 * access lists, history entries, room images, feedback, device reports, cloud gateways) in memory
 * and answers every request from what it keeps. Paths, headers, JSON fields and status codes are
 * the ones the app's cloud code sends and reads (CloudConnector, app/cloud/network, the pages).
 * One port serves all three bases the app derives from one server address: "<addr>/api/..." for
 * the cloud API, "/tracking/..." for device reports, "/cloudgateways/..." for the gateway API, and
 * "<addr>/bridge/" upgrades to the websocket bridge of CloudStream (see Bridge).
 * What only the maker's side would hold (unit public keys, firmware, fixture profiles, unpair and
 * restore keys) is handed over by tests or the other stand-ins through the publish methods.
 * Point the app at it with CloudConnector.setServer(2, standIn.baseAddress(), ...).
 */
package standin.cloud;

import standin.HttpServer;
import standin.HttpServer.Request;
import standin.HttpServer.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class CloudStandIn {
    // Role ordinals as the app's KeyRole declares them.
    static final int ROLE_DENIED = 0, ROLE_USER = 1, ROLE_MANAGER = 2, ROLE_ADMIN = 3;
    // NetworkType ordinals the stand-in tells apart.
    static final int TYPE_PRIVATE = 0, TYPE_OPEN = 3;

    static final class User {
        String uuid, email, password, firstName, lastName, company, mobile;
        final List<String> sessions = new ArrayList<>();
        String resetToken;
    }

    static final class Site {
        String id, name, address;
        long icon;
        Object parameters;
        final Map<String, Integer> acl = new LinkedHashMap<>();
    }

    static final class HistoryEntry {
        int id, type;
        Date time;
        String deviceName, description, clientInfo;
        Map<String, Object> doc;
    }

    static final class Net {
        String id, uuid, siteId;
        Map<String, Object> doc;
        int revision;
        int nextKeyId = 1;
        final Map<String, Integer> acl = new LinkedHashMap<>();
        final List<HistoryEntry> history = new ArrayList<>();
        final List<Map<String, Object>> reports = new ArrayList<>();
        Map<String, Object> bridge;
        String resetToken;
        int nextHistoryId = 1;
    }

    /** A network session: the network, the role it grants and the key id handed out with it. */
    static final class NetSession {
        String networkId;
        int role;
        int keyId;
    }

    static final class Image {
        String networkId;
        byte[] data;
    }

    static final class Gateway {
        String deviceId, entityId, uuid;
        /** The gateway's product model, the one cloud gateway the app names (ResultCallback3). */
        String model = "CGW-1";
        Date pairedAt;
        Date configuredAt;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> userSessions = new HashMap<>();
    final Map<String, Site> sites = new LinkedHashMap<>();
    final Map<String, Net> networks = new LinkedHashMap<>();
    final Map<String, NetSession> netSessions = new HashMap<>();
    final Map<String, Image> images = new LinkedHashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final Map<String, String> adminSessions = new HashMap<>();
    final Map<String, Gateway> gateways = new LinkedHashMap<>();
    /** App versions seen in User-Agent headers, by platform part of the path. */
    String newestAppVersion;

    /*
     * What the maker's side of the cloud holds and the app only reads: unit public keys, firmware
     * packages, fixture profiles with their icons and files, and the keys that let a unit be
     * unpaired or restored. Tests and the other stand-ins (the BLE unit) hand them over through
     * the publish methods; the answers are looked up here.
     */
    final List<Map<String, Object>> publicKeys = new ArrayList<>();
    final Map<Integer, Integer> firmwareVersions = new HashMap<>();
    final Map<Integer, byte[]> firmwareImages = new HashMap<>();
    final Map<String, String> fixtures = new HashMap<>();
    final Map<String, byte[]> fixtureFiles = new HashMap<>();
    final Map<String, String> unitKeys = new HashMap<>();
    final Map<String, byte[]> unpairSecrets = new HashMap<>();
    final List<String> adminUnpairs = new ArrayList<>();

    /** A unit public key, listed by init as {id, key, valid}. */
    public synchronized void publishKey(int id, String key, boolean valid) {
        publicKeys.removeIf(k -> Json.num(k, "id", -1) == id);
        publicKeys.add(Json.map("id", (long) id, "key", key, "valid", valid));
    }

    /** The network firmware of a grade (0 regular, others extended) with its version. */
    public synchronized void publishFirmware(int grade, int version, byte[] image) {
        firmwareVersions.put(grade, version);
        firmwareImages.put(grade, image.clone());
    }

    /** A fixture profile (the JSON Fixture.importFromJson reads) and its icon. */
    public synchronized void publishFixture(int fixtureId, String profileJson, byte[] icon) {
        Json.parse(profileJson);
        fixtures.put(String.valueOf(fixtureId), profileJson);
        if (icon != null) {
            fixtureFiles.put(fixtureId + "/icon", icon.clone());
        }
    }

    /**
     * A file of a fixture under the path the app asks for after "fixture/<id>/", query left out:
     * "vendor_firmware_image", "addon_firmware_image", "firmware/<version>",
     * "changeconfig/<target>/<version>".
     */
    public synchronized void publishFixtureFile(int fixtureId, String path, byte[] data) {
        fixtureFiles.put(fixtureId + "/" + path, data.clone());
    }

    /**
     * A unit's own secret, by its address: an admin session's unpair request for the unit is
     * answered with SHA-256(secret | the hashed data), its first 16 bytes, in hex.
     */
    public synchronized void publishUnpairSecret(String address, byte[] secret) {
        unpairSecrets.put(address.replace(":", "").toLowerCase(Locale.ROOT), secret.clone());
    }

    /** The addresses of the units an admin session was given an unpair key for, oldest first. */
    public synchronized List<String> adminUnpairs() {
        return new ArrayList<>(adminUnpairs);
    }

    /** The key a unit accepts for the data whose hash the app sends (unpair or restore). */
    public synchronized void publishUnitKey(String hash, String key) {
        unitKeys.put(hash.toLowerCase(Locale.ROOT), key);
    }

    /** The feedback and diagnostics the app has sent, oldest first. */
    public synchronized List<Map<String, Object>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The network document kept under this name (as last merged), or null. */
    public synchronized Map<String, Object> network(String name) {
        Net n = netByName(name);
        return n == null ? null : new LinkedHashMap<>(n.doc);
    }

    /** The history entries kept for the network of this name, oldest first, as the app lists them. */
    public synchronized List<Map<String, Object>> history(String networkName) {
        List<Map<String, Object>> list = new ArrayList<>();
        Net n = netByName(networkName);
        if (n != null) {
            for (HistoryEntry h : n.history) list.add(historyJson(h));
        }
        return list;
    }

    private Net netByName(String name) {
        for (Net n : networks.values()) {
            if (name.equals(Json.str(n.doc, "name"))) return n;
        }
        return null;
    }

    /** The site kept under this name with its networks' names and its access list, or null. */
    public synchronized Map<String, Object> site(String name) {
        for (Site s : sites.values()) {
            if (name.equals(s.name)) {
                List<Object> nets = new ArrayList<>();
                for (Net n : networks.values()) {
                    if (s.id.equals(n.siteId)) nets.add(Json.str(n.doc, "name"));
                }
                return Json.map("id", s.id, "name", s.name, "address", s.address, "networks", nets, "acl", new LinkedHashMap<>(s.acl));
            }
        }
        return null;
    }

    /** The account kept for this e-mail: its profile and, by name, the role it holds on each network. */
    public synchronized Map<String, Object> user(String email) {
        User u = userByEmail(email);
        if (u == null) return null;
        Map<String, Object> roles = new LinkedHashMap<>();
        for (Net n : networks.values()) {
            Integer role = n.acl.get(u.uuid);
            if (role != null) roles.put(Json.str(n.doc, "name"), (long) role);
        }
        return Json.map("uuid", u.uuid, "email", u.email, "firstName", u.firstName, "lastName", u.lastName,
                "resetRequested", u.resetToken != null, "roles", roles);
    }

    /** Whether a backend (a gateway, or a phone in gateway mode) holds a wire open on the bridge for the network of this name. */
    public boolean remoteOnline(String networkName) {
        String id;
        synchronized (this) {
            Net n = netByName(networkName);
            id = n == null ? null : n.id;
        }
        return id != null && bridge.hasBackend(id);
    }

    /** How many room images the cloud keeps for the network of this name. */
    public synchronized int imageCount(String networkName) {
        Net n = netByName(networkName);
        int count = 0;
        for (Image image : images.values()) {
            if (n != null && n.id.equals(image.networkId)) count++;
        }
        return count;
    }

    /** The cloud id of the network a cloud gateway is paired to, or null when it is not paired. */
    public synchronized String gatewayNetwork(String deviceId) {
        Gateway g = gateways.get(deviceId);
        return g == null ? null : g.entityId;
    }

    /** The device reports kept for a network, by cloud id or, for private networks, by uuid. */
    public synchronized List<Map<String, Object>> reports(String networkIdOrUuid) {
        Net n = networks.containsKey(networkIdOrUuid) ? networks.get(networkIdOrUuid) : networkByUuid(networkIdOrUuid);
        if (n != null) {
            return new ArrayList<>(n.reports);
        }
        return new ArrayList<>(privateReports.getOrDefault(networkIdOrUuid.toLowerCase(Locale.ROOT), new ArrayList<>()));
    }

    private final SecureRandom random = new SecureRandom();
    private ServerSocket server;
    final Bridge bridge = new Bridge(this);

    /** Starts on 127.0.0.1; port 0 picks a free one. */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.start(InetAddress.getLoopbackAddress(), port, "cloud stand-in", this::serve);
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The address to give the app as its custom server (index 2). */
    public String baseAddress() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() throws IOException {
        bridge.closeAll();
        server.close();
    }

    public static void main(String[] args) throws Exception {
        CloudStandIn standIn = new CloudStandIn();
        standIn.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("cloud stand-in at " + standIn.baseAddress());
        Thread.currentThread().join();
    }

    private void serve(Socket socket) {
        try {
            Request request = HttpServer.read(socket.getInputStream());
            if (request == null || request.target == null) {
                socket.close();
                return;
            }
            request.decode();
            String upgrade = request.header("Upgrade");
            if (upgrade != null && upgrade.equalsIgnoreCase("websocket") && request.path.startsWith("/bridge")) {
                bridge.serve(socket, request);
                return;
            }
            Response response;
            try {
                response = route(request);
            } catch (IllegalArgumentException e) {
                response = Response.error(400, e.getMessage());
            } catch (RuntimeException e) {
                response = Response.error(500, e.toString());
            }
            response.write(socket.getOutputStream());
            socket.close();
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    String newId(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    // ---- routing ----

    synchronized Response route(Request r) {
        noteClient(r);
        String path = r.path;
        if (path.startsWith("/api/")) {
            return routeApi(r, path.substring(5).split("/"));
        }
        if (path.startsWith("/tracking/networks/")) {
            return tracking(r, path.substring("/tracking/networks/".length()).split("/"));
        }
        if (path.startsWith("/cloudgateways/gateways/")) {
            return gateway(r, path.substring("/cloudgateways/gateways/".length()).split("/"));
        }
        return Response.error(404, "no such path " + path);
    }

    /** The User-Agent is "<vendor>/<version> <device>"; the newest version seen is kept. */
    private void noteClient(Request r) {
        String agent = r.header("User-Agent");
        if (agent == null) {
            return;
        }
        int slash = agent.indexOf('/');
        int space = agent.indexOf(' ');
        if (slash > 0 && space > slash) {
            String version = agent.substring(slash + 1, space);
            if (version.matches("[0-9]+(\\.[0-9]+)*") && (newestAppVersion == null || compareVersions(version, newestAppVersion) > 0)) {
                newestAppVersion = version;
            }
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private Response routeApi(Request r, String[] p) {
        String m = r.method;
        switch (p[0]) {
            case "user":
                if (p.length == 1 && m.equals("POST")) return createUser(r);
                if (p.length == 2 && p[1].equals("login") && m.equals("POST")) return loginUser(r);
                if (p.length == 2 && p[1].equals("reset") && m.equals("POST")) return resetUser(r);
                if (p.length == 2 && m.equals("GET")) return getUser(r, p[1]);
                if (p.length == 2 && m.equals("PUT")) return modifyUser(r, p[1]);
                if (p.length == 2 && m.equals("DELETE")) return deleteUser(r, p[1]);
                break;
            case "account":
                if (p.length == 1 && m.equals("POST")) return adminLogin(r);
                break;
            case "feedback":
                if (p.length == 1 && m.equals("POST")) return postFeedback(r);
                if (p.length == 2 && m.equals("GET")) return getFeedback(r, p[1]);
                break;
            case "version":
                if (p.length == 2 && m.equals("GET")) return version(p[1]);
                break;
            case "image":
                if (p.length == 2 && m.equals("GET")) return getImage(r, p[1]);
                break;
            case "init":
                if (p.length == 1 && m.equals("GET")) return init();
                break;
            case "firmware":
                if (p.length == 1 && m.equals("GET")) return firmware(r);
                break;
            case "fixture":
                if (p.length >= 2 && m.equals("GET")) return fixture(r, p);
                break;
            case "site":
                return site(r, p);
            case "network":
                return network(r, p);
            default:
                break;
        }
        return Response.error(404, "no such path " + r.path);
    }

    // ---- users ----

    User userOf(Request r) {
        for (String h : new String[] {"X-Veldenia-User", "X-Veldenia-Session"}) {
            String s = r.header(h);
            if (s != null && userSessions.containsKey(s)) {
                return users.get(userSessions.get(s));
            }
        }
        String cookie = sessionCookie(r);
        if (cookie != null && userSessions.containsKey(cookie)) {
            return users.get(userSessions.get(cookie));
        }
        return null;
    }

    static String sessionCookie(Request r) {
        String cookie = r.header("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String t = part.trim();
                if (t.startsWith("JSESSIONID=")) {
                    return t.substring("JSESSIONID=".length());
                }
            }
        }
        return null;
    }

    User userByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    String openUserSession(User u) {
        String session = newId(16);
        u.sessions.add(session);
        userSessions.put(session, u.uuid);
        return session;
    }

    private static void applyProfile(User u, Map<String, Object> body) {
        if (body.containsKey("email")) u.email = Json.str(body, "email");
        String password = Json.str(body, "password");
        if (password != null && !password.isEmpty()) u.password = password;
        if (body.containsKey("firstName")) u.firstName = Json.str(body, "firstName");
        if (body.containsKey("lastName")) u.lastName = Json.str(body, "lastName");
        if (body.containsKey("company")) u.company = Json.str(body, "company");
        if (body.containsKey("mobile")) u.mobile = Json.str(body, "mobile");
    }

    private Response createUser(Request r) {
        Map<String, Object> body = r.json();
        String email = Json.str(body, "email");
        String password = Json.str(body, "password");
        if (email == null || email.isBlank() || password == null || password.isEmpty()) {
            return Response.error(400, "email and password are needed");
        }
        if (userByEmail(email) != null) {
            return Response.error(409, "email already registered");
        }
        User u = new User();
        u.uuid = newId(16);
        applyProfile(u, body);
        users.put(u.uuid, u);
        return Response.json(200, Json.map("user", u.uuid, "session", openUserSession(u)));
    }

    /** The account with its sites and networks, in the form UserAccount.loadFrom reads. */
    Map<String, Object> userJson(User u, String session) {
        Map<String, Object> json = Json.map("email", u.email, "firstName", u.firstName, "lastName", u.lastName,
                "company", u.company, "mobile", u.mobile, "uuid", u.uuid, "session", session);
        List<Object> siteList = new ArrayList<>();
        for (Site s : sites.values()) {
            Integer role = s.acl.get(u.uuid);
            if (role != null && role > ROLE_DENIED) {
                Map<String, Object> entry = siteJson(s, role);
                entry.put("role", role);
                siteList.add(entry);
            }
        }
        json.put("sites", siteList);
        List<Object> netList = new ArrayList<>();
        for (Net n : networks.values()) {
            Integer role = n.acl.get(u.uuid);
            if (role != null && role > ROLE_DENIED) {
                Map<String, Object> entry = docFor(n, role);
                entry.put("role", role);
                netList.add(entry);
            }
        }
        json.put("networks", netList);
        return json;
    }

    private Response loginUser(Request r) {
        Map<String, Object> body = r.json();
        User u = userByEmail(Json.str(body, "email"));
        if (u == null || !u.password.equals(Json.str(body, "password"))) {
            return Response.error(401, "wrong email or password");
        }
        return Response.json(200, userJson(u, openUserSession(u)));
    }

    private Response resetUser(Request r) {
        User u = userByEmail(Json.str(r.json(), "email"));
        if (u == null) {
            return Response.error(404, "no such account");
        }
        u.resetToken = newId(8);
        return Response.empty();
    }

    private Response getUser(Request r, String uuid) {
        User caller = userOf(r);
        if (caller == null) {
            return Response.error(401, "no user session");
        }
        if (!caller.uuid.equals(uuid)) {
            return Response.error(403, "not this account");
        }
        return Response.json(200, userJson(caller, null));
    }

    private Response modifyUser(Request r, String uuid) {
        User caller = userOf(r);
        if (caller == null) {
            return Response.error(401, "no user session");
        }
        if (!caller.uuid.equals(uuid)) {
            return Response.error(403, "not this account");
        }
        Map<String, Object> body = r.json();
        String email = Json.str(body, "email");
        User other = userByEmail(email);
        if (other != null && other != caller) {
            return Response.error(409, "email already registered");
        }
        applyProfile(caller, body);
        String session = r.header("X-Veldenia-User");
        return Response.json(200, Json.map("user", caller.uuid, "session", session));
    }

    private Response deleteUser(Request r, String uuid) {
        User caller = userOf(r);
        if (caller == null) {
            return Response.error(401, "no user session");
        }
        if (!caller.uuid.equals(uuid)) {
            return Response.error(403, "not this account");
        }
        if (!caller.password.equals(Json.str(r.json(), "password"))) {
            return Response.error(403, "wrong password");
        }
        users.remove(uuid);
        for (String s : caller.sessions) {
            userSessions.remove(s);
        }
        for (Site s : sites.values()) {
            s.acl.remove(uuid);
        }
        for (Net n : networks.values()) {
            n.acl.remove(uuid);
        }
        return Response.empty();
    }

    /** Admin login for diagnostics: a stored account's credentials open an admin session. */
    private Response adminLogin(Request r) {
        Map<String, Object> body = r.json();
        User u = userByEmail(Json.str(body, "email"));
        if (u == null || !u.password.equals(Json.str(body, "password"))) {
            return Response.error(401, "wrong email or password");
        }
        String session = newId(16);
        adminSessions.put(session, u.uuid);
        return Response.json(200, Json.map("session", session, "user", u.uuid));
    }

    // ---- feedback, version, images ----

    private Response postFeedback(Request r) {
        Map<String, Object> body = r.json();
        Map<String, Object> entry = new LinkedHashMap<>(body);
        entry.put("id", (long) feedback.size() + 1);
        entry.put("received", utc("yyyyMMddHHmmss", new Date()));
        String agent = r.header("User-Agent");
        if (agent != null) {
            entry.put("userAgent", agent);
        }
        feedback.add(entry);
        return Response.empty();
    }

    private Response getFeedback(Request r, String idText) {
        String session = r.header("X-Veldenia-Session");
        if (session == null || !adminSessions.containsKey(session)) {
            return Response.error(401, "no admin session");
        }
        int id;
        try {
            id = Integer.parseInt(idText);
        } catch (NumberFormatException e) {
            return Response.error(404, "no such feedback");
        }
        if (id < 1 || id > feedback.size()) {
            return Response.error(404, "no such feedback");
        }
        // The diagnostics sent with the feedback: the app's settings, fixtures, networks and devices.
        return Response.json(200, feedback.get(id - 1).get("diagnostics"));
    }

    private Response version(String platform) {
        if (!platform.equals("android") || newestAppVersion == null) {
            return Response.error(404, "no version known");
        }
        return Response.text(newestAppVersion);
    }

    private Response getImage(Request r, String id) {
        Image image = images.get(id);
        if (image == null) {
            return Response.error(404, "no such image");
        }
        Net n = networks.get(image.networkId);
        if (n == null || roleOn(r, n) < ROLE_USER) {
            return Response.error(403, "no access to the image's network");
        }
        return new Response(200, "application/octet-stream", image.data);
    }

    private Response init() {
        Map<String, Object> json = Json.map("serverTime", utc("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'", new Date()),
                "publicKeys", new ArrayList<Object>(publicKeys));
        for (Map.Entry<Integer, Integer> e : firmwareVersions.entrySet()) {
            json.put(e.getKey() == 0 ? "firmware" : "extendedFirmware", (long) e.getValue());
        }
        return Response.json(200, json);
    }

    private Response firmware(Request r) {
        byte[] image;
        try {
            image = firmwareImages.get(Integer.parseInt(r.query.getOrDefault("grade", "0")));
        } catch (NumberFormatException e) {
            image = null;
        }
        return image == null ? Response.error(404, "no firmware of that grade") : new Response(200, "application/octet-stream", image);
    }

    /** fixture/{id}, fixture/{id}/{file...}, fixture/unpair[/v2]?hash=... */
    private Response fixture(Request r, String[] p) {
        if (p[1].equals("unpair")) {
            String hash = r.query.get("hash");
            String key = hash == null ? null : unitKeys.get(hash.toLowerCase(Locale.ROOT));
            String address = r.query.getOrDefault("address", "").replace(":", "").toLowerCase(Locale.ROOT);
            byte[] secret = unpairSecrets.get(address);
            if (key == null && secret != null && hash != null && !hash.isEmpty()) {
                if (!adminSessions.containsKey(r.header("X-Veldenia-Session"))) {
                    return Response.error(401, "no admin session");
                }
                try {
                    java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
                    digest.update(secret);
                    digest.update(java.util.HexFormat.of().parseHex(hash));
                    key = java.util.HexFormat.of().formatHex(java.util.Arrays.copyOf(digest.digest(), 16));
                    adminUnpairs.add(address);
                } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
                    return Response.error(400, "no hash of data");
                }
            }
            return key == null ? Response.error(404, "no key for that unit") : Response.text(key);
        }
        if (p.length == 2) {
            String profile = fixtures.containsKey(p[1]) ? fixtures.get(p[1]) : nodeFixture(p[1]);
            return profile == null ? Response.error(404, "no such fixture")
                    : new Response(200, "application/json; charset=utf-8", profile.getBytes(StandardCharsets.UTF_8));
        }
        byte[] data = fixtureFiles.get(String.join("/", java.util.Arrays.copyOfRange(p, 1, p.length)));
        return data == null ? Response.error(404, "no such fixture file") : new Response(200, "application/octet-stream", data);
    }

    /** The node types of a DALI controller's virtual nodes, by their code (fixture id 100 + code). */
    static final String[] NODE_TYPES = {"DIM", "TW", "XY", "EM", "XY_TW", "RGB", "RGB_W", "RGBW_TW", "RGB_WW_CW", "RGB_TW"};

    /**
     * The profile of a virtual node's fixture (ids 100 to 109): a luminaire of one level byte whose
     * model names the node type, as "VNode (TW)"; null for any other id.
     */
    static String nodeFixture(String id) {
        int code = id.matches("10[0-9]") ? Integer.parseInt(id) - 100 : -1;
        return code < 0 ? null : "{\"id\":" + id + ",\"type\":0,\"vendor\":\"DALI\",\"model\":\"VNode (" + NODE_TYPES[code]
                + ")\",\"stateLength\":1,\"controls\":[{\"type\":\"dimmer\",\"name\":\"Level\",\"length\":8}]}";
    }

    static String utc(String pattern, Date date) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    // ---- sites ----

    Map<String, Object> siteJson(Site s, int role) {
        Map<String, Object> json = Json.map("id", s.id, "name", s.name, "address", s.address, "icon", s.icon, "parameters", s.parameters);
        List<Object> nets = new ArrayList<>();
        for (Net n : networks.values()) {
            if (s.id.equals(n.siteId)) {
                nets.add(docFor(n, role));
            }
        }
        json.put("networks", nets);
        return json;
    }

    private int siteRole(User u, Site s) {
        Integer role = u == null ? null : s.acl.get(u.uuid);
        return role == null ? ROLE_DENIED : role;
    }

    private Response site(Request r, String[] p) {
        String m = r.method;
        User caller = userOf(r);
        if (caller == null) {
            return Response.error(401, "no user session");
        }
        if (p.length == 1 && m.equals("POST")) {
            Map<String, Object> body = r.json();
            Site s = new Site();
            s.id = newId(16);
            s.name = Json.str(body, "name");
            s.address = Json.str(body, "address");
            s.icon = Json.num(body, "icon", 0);
            s.parameters = body.get("parameters");
            s.acl.put(caller.uuid, ROLE_ADMIN);
            sites.put(s.id, s);
            return Response.json(200, Json.map("uuid", s.id));
        }
        Site s = p.length > 1 ? sites.get(p[1]) : null;
        if (s == null) {
            return Response.error(404, "no such site");
        }
        int role = siteRole(caller, s);
        if (p.length == 2) {
            switch (m) {
                case "GET":
                    if (role < ROLE_USER) return Response.error(403, "no access");
                    return Response.json(200, siteJson(s, role));
                case "PUT": {
                    if (role < ROLE_MANAGER) return Response.error(403, "no access");
                    Map<String, Object> body = r.json();
                    if (body.containsKey("name")) s.name = Json.str(body, "name");
                    if (body.containsKey("address")) s.address = Json.str(body, "address");
                    if (body.containsKey("icon")) s.icon = Json.num(body, "icon", 0);
                    if (body.containsKey("parameters")) s.parameters = body.get("parameters");
                    return Response.json(200, siteJson(s, role));
                }
                case "DELETE":
                    if (role < ROLE_ADMIN) return Response.error(403, "no access");
                    if (!caller.password.equals(Json.str(r.json(), "password"))) return Response.error(403, "wrong password");
                    sites.remove(s.id);
                    for (Net n : networks.values()) {
                        if (s.id.equals(n.siteId)) n.siteId = null;
                    }
                    return Response.empty();
                default:
                    break;
            }
        }
        if (p.length == 3 && p[2].equals("user") && m.equals("GET")) {
            if (role < ROLE_USER) return Response.error(403, "no access");
            return Response.json(200, aclJson(s.id, s.name, s.acl));
        }
        if (p.length == 4 && p[2].equals("role") && m.equals("PUT")) {
            if (role < ROLE_MANAGER) return Response.error(403, "no access");
            return setRole(s.acl, r, p[3]);
        }
        if (p.length == 4 && p[2].equals("user") && m.equals("DELETE")) {
            return removeFromAcl(s.acl, caller, role, p[3]);
        }
        return Response.error(404, "no such path " + r.path);
    }

    /** Entries that AccessControl.fromJson and UserAccount.parse read: id, name, role, user, profile. */
    List<Object> aclJson(String id, String name, Map<String, Integer> acl) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : acl.entrySet()) {
            User u = users.get(e.getKey());
            if (u == null || e.getValue() <= ROLE_DENIED) {
                continue;
            }
            list.add(Json.map("id", id, "name", name, "role", (long) e.getValue(), "user", u.uuid, "email", u.email,
                    "firstName", u.firstName, "lastName", u.lastName, "company", u.company, "mobile", u.mobile));
        }
        return list;
    }

    private Response setRole(Map<String, Integer> acl, Request r, String roleText) {
        int role;
        try {
            role = Integer.parseInt(roleText);
        } catch (NumberFormatException e) {
            return Response.error(400, "bad role");
        }
        if (role < ROLE_DENIED || role > ROLE_ADMIN) {
            return Response.error(400, "bad role");
        }
        User target = userByEmail(Json.str(r.json(), "email"));
        if (target == null) {
            return Response.error(404, "no account with that email");
        }
        acl.put(target.uuid, role);
        return Response.empty();
    }

    /** The last path part is the email (DeleteSiteRole) or the uuid (NetworkRoleDeleter). */
    private Response removeFromAcl(Map<String, Integer> acl, User caller, int callerRole, String who) {
        User target = users.containsKey(who) ? users.get(who) : userByEmail(who);
        if (target == null || !acl.containsKey(target.uuid)) {
            return Response.error(404, "not on the list");
        }
        if (target != caller && callerRole < ROLE_MANAGER) {
            return Response.error(403, "no access");
        }
        acl.remove(target.uuid);
        return Response.empty();
    }

    // ---- networks ----

    /** The fields Network2.applyCommonFields reads, plus the id and site. */
    Map<String, Object> commonFields(Net n) {
        return Json.map("id", n.id, "uuid", n.uuid, "hueMAC", n.doc.get("hueMAC"), "name", n.doc.get("name"),
                "type", n.doc.get("type"), "grade", n.doc.get("grade"), "site", n.siteId);
    }

    /**
     * The stored network as the app imports it (Network2.importPublic overwrites every field, so
     * the whole export goes back); below manager the manager's key and password stay out.
     */
    Map<String, Object> docFor(Net n, int role) {
        Map<String, Object> doc = new LinkedHashMap<>(n.doc);
        if (n.siteId != null) {
            doc.put("site", n.siteId);
        }
        return strip(doc, role);
    }

    static Map<String, Object> strip(Map<String, Object> doc, int role) {
        if (role < ROLE_MANAGER) {
            doc.remove("managerKey");
            doc.remove("managerPassword");
        }
        return doc;
    }

    Net networkByUuid(String uuid) {
        for (Net n : networks.values()) {
            if (n.uuid != null && n.uuid.equalsIgnoreCase(uuid)) {
                return n;
            }
        }
        return null;
    }

    /** Role from a network session for this network, or from the user's access to it or its site. */
    int roleOn(Request r, Net n) {
        int role = ROLE_DENIED;
        for (String s : new String[] {r.header("X-Veldenia-Session"), sessionCookie(r)}) {
            NetSession ns = s == null ? null : netSessions.get(s);
            if (ns != null && n.id.equals(ns.networkId)) {
                role = Math.max(role, ns.role);
            }
        }
        User u = userOf(r);
        if (u != null) {
            Integer direct = n.acl.get(u.uuid);
            if (direct != null) role = Math.max(role, direct);
            Site s = n.siteId == null ? null : sites.get(n.siteId);
            if (s != null) role = Math.max(role, siteRole(u, s));
        }
        return role;
    }

    NetSession openNetSession(Net n, int role) {
        NetSession ns = new NetSession();
        ns.networkId = n.id;
        ns.role = role;
        ns.keyId = n.nextKeyId++;
        netSessions.put(newSessionKey(ns), ns);
        return ns;
    }

    private final Map<NetSession, String> sessionKeys = new HashMap<>();

    private String newSessionKey(NetSession ns) {
        String key = newId(16);
        sessionKeys.put(ns, key);
        return key;
    }

    String keyOf(NetSession ns) {
        return sessionKeys.get(ns);
    }

    /** The role a password gives on a network: manager password admin, guest password user. */
    static int roleForPassword(Net n, String password) {
        String manager = Json.str(n.doc, "managerPassword");
        String guest = Json.str(n.doc, "guestPassword");
        if (password != null && !password.isEmpty()) {
            if (password.equals(manager)) return ROLE_ADMIN;
            if (password.equals(guest)) return ROLE_USER;
            return ROLE_DENIED;
        }
        return Json.num(n.doc, "type", -1) == TYPE_OPEN ? ROLE_USER : ROLE_DENIED;
    }

    private Response network(Request r, String[] p) {
        String m = r.method;
        if (p.length == 1 && m.equals("POST")) return createNetwork(r);
        if (p.length == 2 && p[1].equals("session") && m.equals("POST")) return emailLogin(r);
        if (p.length == 2 && p[1].equals("password") && m.equals("POST")) return resetByEmail(r);
        if (p.length == 3 && p[1].equals("password") && m.equals("GET")) return resetByNetwork(p[2]);
        if (p.length == 3 && p[1].equals("uuid") && m.equals("GET")) {
            Net n = networkByUuid(p[2]);
            return n == null ? Response.error(404, "no such network") : Response.json(200, commonFields(n));
        }
        if (p.length == 3 && p[1].equals("macs") && m.equals("GET")) {
            List<Object> list = new ArrayList<>();
            for (Net n : networks.values()) {
                String mac = Json.str(n.doc, "hueMAC");
                if (mac != null && mac.equalsIgnoreCase(p[2])) list.add(commonFields(n));
            }
            return Response.json(200, list);
        }
        Net n = p.length > 1 ? networks.get(p[1]) : null;
        if (n == null) {
            return Response.error(404, "no such network");
        }
        if (p.length == 3 && p[2].equals("session") && m.equals("POST")) return loginNetwork(r, n);
        int role = roleOn(r, n);
        if (role < ROLE_USER) {
            return Response.error(r.header("X-Veldenia-Session") == null && userOf(r) == null ? 401 : 403, "no access");
        }
        if (p.length == 2 && m.equals("PUT")) return merge(r, n, role);
        if (p.length == 2 && m.equals("DELETE")) {
            if (role < ROLE_ADMIN) return Response.error(403, "no access");
            networks.remove(n.id);
            netSessions.values().removeIf(ns -> ns.networkId.equals(n.id));
            images.values().removeIf(i -> i.networkId.equals(n.id));
            return Response.empty();
        }
        switch (p.length > 2 ? p[2] : "") {
            case "image":
                if (p.length == 3 && m.equals("POST")) {
                    if (role < ROLE_MANAGER) return Response.error(403, "no access");
                    if (r.body.length == 0) return Response.error(400, "no image data");
                    Image image = new Image();
                    image.networkId = n.id;
                    image.data = r.body;
                    String id = newId(16);
                    images.put(id, image);
                    return Response.text(id);
                }
                break;
            case "history":
                return history(r, n, role, p);
            case "user":
                if (p.length == 3 && m.equals("GET")) return Response.json(200, aclJson(n.id, Json.str(n.doc, "name"), n.acl));
                if (p.length == 4 && m.equals("DELETE")) return removeFromAcl(n.acl, userOf(r), role, p[3]);
                break;
            case "role":
                if (p.length == 4 && m.equals("PUT")) {
                    if (role < ROLE_MANAGER) return Response.error(403, "no access");
                    return setRole(n.acl, r, p[3]);
                }
                break;
            case "site":
                if (role < ROLE_MANAGER) return Response.error(403, "no access");
                if (p.length == 4 && m.equals("PUT")) {
                    Site s = sites.get(p[3]);
                    if (s == null) return Response.error(404, "no such site");
                    User u = userOf(r);
                    if (u != null && siteRole(u, s) < ROLE_MANAGER) return Response.error(403, "no access to the site");
                    n.siteId = s.id;
                    n.revision++;
                    n.doc.put("site", s.id);
                    n.doc.put("revision", (long) n.revision);
                    // The answer is the network's new revision, which the app takes over.
                    return Response.json(200, (long) n.revision);
                }
                if (p.length == 3 && m.equals("DELETE")) {
                    n.siteId = null;
                    n.doc.remove("site");
                    return Response.empty();
                }
                break;
            case "restore":
                if (p.length == 3 && m.equals("GET")) {
                    if (role < ROLE_ADMIN) return Response.error(403, "no access");
                    String hash = r.query.get("hash");
                    String key = hash == null ? null : unitKeys.get(hash.toLowerCase(Locale.ROOT));
                    return key == null ? Response.error(404, "no key for that unit") : Response.text(key);
                }
                break;
            case "bridge":
                if (p.length == 3 && m.equals("PUT")) {
                    if (role < ROLE_MANAGER) return Response.error(403, "no access");
                    n.bridge = r.json();
                    return Response.empty();
                }
                break;
            default:
                break;
        }
        return Response.error(404, "no such path " + r.path);
    }

    private Response createNetwork(Request r) {
        Map<String, Object> body = r.json();
        String uuid = Json.str(body, "uuid");
        if (uuid == null || uuid.isEmpty()) {
            return Response.error(400, "network without uuid");
        }
        if (networkByUuid(uuid) != null) {
            return Response.error(409, "network already registered");
        }
        Net n = new Net();
        n.id = newId(12);
        n.uuid = uuid;
        n.revision = 1;
        storeDoc(n, body);
        User u = userOf(r);
        if (u != null) {
            n.acl.put(u.uuid, ROLE_ADMIN);
        }
        networks.put(n.id, n);
        NetSession ns = openNetSession(n, ROLE_ADMIN);
        return Response.json(200, Json.map("network", n.id, "session", keyOf(ns), "keyID", (long) ns.keyId));
    }

    /** Keeps the exported network as sent, without the per-request fields, under the cloud id. */
    private void storeDoc(Net n, Map<String, Object> body) {
        Map<String, Object> doc = new LinkedHashMap<>(body);
        doc.remove("token");
        doc.remove("deviceName");
        doc.remove("clientInfo");
        doc.remove("changed");
        doc.put("id", n.id);
        doc.put("revision", (long) n.revision);
        String site = Json.str(body, "site");
        if (site != null && sites.containsKey(site)) {
            n.siteId = site;
        }
        n.doc = doc;
    }

    private Response loginNetwork(Request r, Net n) {
        Map<String, Object> body = r.json();
        int role = roleForPassword(n, Json.str(body, "password"));
        User u = userOf(r);
        if (u != null) {
            Integer direct = n.acl.get(u.uuid);
            if (direct != null) role = Math.max(role, direct);
        }
        if (role < ROLE_USER) {
            return Response.error(403, "wrong password");
        }
        NetSession ns = openNetSession(n, role);
        return Response.json(200, Json.map("session", keyOf(ns), "keyID", (long) ns.keyId, "role", (long) role));
    }

    /** Login by email: every network registered to that email whose password matches. */
    private Response emailLogin(Request r) {
        Map<String, Object> body = r.json();
        String email = Json.str(body, "email");
        String password = Json.str(body, "password");
        User account = userByEmail(email);
        boolean accountOk = account != null && account.password.equals(password);
        List<Object> list = new ArrayList<>();
        for (Net n : networks.values()) {
            int role = ROLE_DENIED;
            String netEmail = Json.str(n.doc, "email");
            if (email != null && netEmail != null && netEmail.equalsIgnoreCase(email) && password != null && !password.isEmpty()) {
                role = roleForPassword(n, password);
            }
            if (accountOk && n.acl.containsKey(account.uuid)) {
                role = Math.max(role, n.acl.get(account.uuid));
            }
            if (role >= ROLE_USER) {
                NetSession ns = openNetSession(n, role);
                list.add(Json.map("network", n.id, "session", keyOf(ns), "keyID", (long) ns.keyId, "role", (long) role,
                        "name", n.doc.get("name"), "type", n.doc.get("type")));
            }
        }
        if (list.isEmpty()) {
            return Response.error(401, "no network for these credentials");
        }
        return Response.json(200, list);
    }

    private Response resetByEmail(Request r) {
        String email = Json.str(r.json(), "email");
        boolean any = false;
        for (Net n : networks.values()) {
            String netEmail = Json.str(n.doc, "email");
            if (email != null && netEmail != null && netEmail.equalsIgnoreCase(email)) {
                n.resetToken = newId(8);
                any = true;
            }
        }
        return any ? Response.empty() : Response.error(404, "no network for that email");
    }

    private Response resetByNetwork(String id) {
        Net n = networks.get(id);
        if (n == null || Json.str(n.doc, "email") == null || Json.str(n.doc, "email").isEmpty()) {
            return Response.error(404, "no network or no email to send to");
        }
        n.resetToken = newId(8);
        return Response.empty();
    }

    /**
     * Sync: the client sends its export with its revision and changed flag. Same revision and
     * changed: stored, revision raised, MERGED. Same revision, unchanged: UPTODATE. Older
     * revision: the stored network goes back, FETCHED when unchanged and CONFLICT when changed.
     * Every stored change leaves a snapshot (type 1) in the history.
     */
    private Response merge(Request r, Net n, int role) {
        Map<String, Object> body = r.json();
        long clientRevision = Json.num(body, "revision", 0);
        boolean changed = Json.bool(body, "changed");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (clientRevision == n.revision && changed && role >= ROLE_MANAGER) {
            n.revision++;
            storeDoc(n, body);
            addHistory(n, 1, body, r);
            answer.put("status", "MERGED");
            bridge.networkUpdated(n.id, n.revision);
        } else if (clientRevision == n.revision) {
            answer.put("status", "UPTODATE");
        } else {
            answer.put("status", changed && role >= ROLE_MANAGER ? "CONFLICT" : "FETCHED");
            answer.put("network", docFor(n, role));
        }
        answer.put("revision", (long) n.revision);
        answer.put("role", (long) role);
        return Response.json(200, answer);
    }

    private HistoryEntry addHistory(Net n, int type, Map<String, Object> info, Request r) {
        HistoryEntry h = new HistoryEntry();
        h.id = n.nextHistoryId++;
        h.type = type;
        h.time = new Date();
        h.deviceName = Json.str(info, "deviceName");
        h.description = Json.str(info, "description");
        h.clientInfo = Json.str(info, "clientInfo");
        if (h.clientInfo == null) {
            h.clientInfo = r.header("User-Agent");
        }
        h.doc = new LinkedHashMap<>(n.doc);
        n.history.add(h);
        return h;
    }

    private Map<String, Object> historyJson(HistoryEntry h) {
        return Json.map("id", (long) h.id, "type", (long) h.type, "time", utc("yyyyMMddHHmmss", h.time),
                "deviceName", h.deviceName, "description", h.description, "clientInfo", h.clientInfo,
                "revision", h.doc.get("revision"));
    }

    private Response history(Request r, Net n, int role, String[] p) {
        String m = r.method;
        if (p.length == 3 && m.equals("GET")) {
            List<Object> list = new ArrayList<>();
            for (HistoryEntry h : n.history) list.add(historyJson(h));
            return Response.json(200, list);
        }
        if (p.length == 3 && m.equals("POST")) {
            if (role < ROLE_MANAGER) return Response.error(403, "no access");
            return Response.json(200, historyJson(addHistory(n, 0, r.json(), r)));
        }
        HistoryEntry h = null;
        if (p.length >= 4) {
            for (HistoryEntry e : n.history) {
                if (String.valueOf(e.id).equals(p[3])) h = e;
            }
        }
        if (h == null) {
            return Response.error(404, "no such history entry");
        }
        if (p.length == 4 && m.equals("GET")) {
            return Response.json(200, strip(new LinkedHashMap<>(h.doc), role));
        }
        if (p.length == 5 && m.equals("PUT")) {
            if (role < ROLE_MANAGER) return Response.error(403, "no access");
            if (p[4].equals("1")) {
                return Response.json(200, restoreDiff(n, h));
            }
            Map<String, Object> restored = new LinkedHashMap<>(h.doc);
            n.revision++;
            storeDoc(n, restored);
            addHistory(n, 1, Json.map("deviceName", h.deviceName, "description", "restored " + h.id), r);
            bridge.networkUpdated(n.id, n.revision);
            return Response.json(200, Json.map("status", "RESTORED", "revision", (long) n.revision));
        }
        return Response.error(404, "no such path " + r.path);
    }

    /**
     * What restoring an entry would do to the units, matched by deviceID: added (only in the entry),
     * removed (only now), replaced (same deviceID at another address), conflicting (its address
     * now belongs to a unit of another network).
     */
    private Map<String, Object> restoreDiff(Net n, HistoryEntry h) {
        Map<String, Map<String, Object>> now = unitsById(n.doc), then = unitsById(h.doc);
        List<Object> added = new ArrayList<>(), removed = new ArrayList<>(), replaced = new ArrayList<>(), conflicting = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : then.entrySet()) {
            Map<String, Object> current = now.get(e.getKey());
            if (current == null) {
                added.add(unitName(e.getValue()));
            } else if (!String.valueOf(current.get("address")).equals(String.valueOf(e.getValue().get("address")))) {
                replaced.add(unitName(e.getValue()));
            }
            String address = Json.str(e.getValue(), "address");
            for (Net other : networks.values()) {
                if (other != n && address != null) {
                    for (Map<String, Object> u : unitsById(other.doc).values()) {
                        if (address.equals(Json.str(u, "address"))) conflicting.add(unitName(e.getValue()));
                    }
                }
            }
        }
        for (Map.Entry<String, Map<String, Object>> e : now.entrySet()) {
            if (!then.containsKey(e.getKey())) removed.add(unitName(e.getValue()));
        }
        return Json.map("addedDevices", added, "removedDevices", removed, "replacedDevices", replaced, "conflictingDevices", conflicting);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> unitsById(Map<String, Object> doc) {
        Map<String, Map<String, Object>> map = new LinkedHashMap<>();
        for (Object o : Json.list(doc, "units")) {
            if (o instanceof Map) {
                Map<String, Object> u = (Map<String, Object>) o;
                map.put(String.valueOf(u.get("deviceID")), u);
            }
        }
        return map;
    }

    private static Map<String, Object> unitName(Map<String, Object> unit) {
        Object name = unit.get("name");
        return Json.map("name", name != null ? name : String.valueOf(unit.get("deviceID")), "deviceID", unit.get("deviceID"));
    }

    // ---- device reports ----

    /**
     * POST /tracking/networks/{id}/devices with a network session, or
     * /tracking/networks/by-mac/{uuid}/devices with Basic auth "<app>/<major.minor>:<otp>" where
     * the OTP is the one CloudConnector.generateOtp computes for the network uuid. Without valid
     * auth the answer is 403 with serverTime, which the app uses to compute the OTP.
     */
    private Response tracking(Request r, String[] p) {
        if (!r.method.equals("POST")) {
            return Response.error(404, "no such path " + r.path);
        }
        Map<String, Object> body = r.json();
        if (p.length == 3 && p[0].equals("by-mac") && p[2].equals("devices")) {
            String uuid = p[1];
            if (!otpValid(r.header("Authorization"), uuid)) {
                return Response.json(403, Json.map("error", "otp needed", "serverTime", utc("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'", new Date())));
            }
            Net n = networkByUuid(uuid);
            body.put("received", utc("yyyyMMddHHmmss", new Date()));
            if (n != null) {
                n.reports.add(body);
            } else {
                privateReports.computeIfAbsent(uuid.toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(body);
            }
            return Response.json(200, Json.map("accepted", (long) Json.list(body, "devices").size()));
        }
        if (p.length == 2 && p[1].equals("devices")) {
            Net n = networks.get(p[0]);
            if (n == null) {
                return Response.error(404, "no such network");
            }
            if (roleOn(r, n) < ROLE_USER) {
                return Response.json(403, Json.map("error", "no access", "serverTime", utc("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'", new Date())));
            }
            body.put("received", utc("yyyyMMddHHmmss", new Date()));
            n.reports.add(body);
            return Response.json(200, Json.map("accepted", (long) Json.list(body, "devices").size()));
        }
        return Response.error(404, "no such path " + r.path);
    }

    /** Reports of private networks, which the cloud knows only by uuid. */
    final Map<String, List<Map<String, Object>>> privateReports = new HashMap<>();

    /** Checks the OTP against the current and the previous 30 s slot. */
    private static boolean otpValid(String authorization, String uuid) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        int colon = decoded.lastIndexOf(':');
        if (colon < 0) {
            return false;
        }
        String otp = decoded.substring(colon + 1);
        long step = TimeUnit.SECONDS.toMillis(30);
        long slot = System.currentTimeMillis() / step;
        for (long s = slot - 1; s <= slot; s++) {
            if (otp.equals(otpFor(uuid, s))) {
                return true;
            }
        }
        return false;
    }

    /** The same HMAC-SHA256 truncation as CloudConnector.generateOtp, keyed as it keys it. */
    static String otpFor(String uuid, long slot) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((uuid + "TOTP_SALT_PLACEHOLDER").getBytes(StandardCharsets.UTF_8), "RAW"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(0, slot).array());
            int offset = hash[hash.length - 1] & 15;
            int value = ((hash[offset] & 127) << 24) | ((hash[offset + 1] & 255) << 16) | ((hash[offset + 2] & 255) << 8) | (hash[offset + 3] & 255);
            return String.format(Locale.US, "%08d", value % 100000000);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- cloud gateways ----

    /**
     * /cloudgateways/gateways/{id} (GET), /status (GET), /pair (POST), /unpair (POST),
     * /updateConfig (PUT); X-Veldenia-Session carries the network or user session, the body names
     * the network by entityId and uuid.
     */
    private Response gateway(Request r, String[] p) {
        String id = p[0];
        String session = r.header("X-Veldenia-Session");
        String m = r.method;
        Gateway g = gateways.get(id);
        if (p.length == 2 && p[1].equals("pair") && m.equals("POST")) {
            Net n = gatewayNetwork(r.json());
            if (n == null) return Response.error(404, "no such network");
            if (roleOn(r, n) < ROLE_MANAGER) return Response.error(403, "no access");
            if (g != null && g.entityId != null && !g.entityId.equals(n.id)) return Response.error(409, "gateway paired to another network");
            if (g == null) {
                g = new Gateway();
                g.deviceId = id;
                gateways.put(id, g);
            }
            g.entityId = n.id;
            g.uuid = n.uuid;
            g.pairedAt = new Date();
            // The network's next sync hands the app its gateway, as Network2.importPublic reads it.
            gatewayBlock(n, Json.map("token", "Veldenia/" + g.model + "/" + id, "name", g.model, "notify", false, "options", 0L, "values", new LinkedHashMap<>()));
            return Response.json(200, gatewayJson(g, session));
        }
        if (g == null || g.entityId == null) {
            return Response.error(404, "gateway not paired");
        }
        Net n = networks.get(g.entityId);
        if (n == null) {
            return Response.error(410, "network of the gateway is gone");
        }
        int role = roleOn(r, n);
        if (role < ROLE_USER) {
            return Response.error(session == null ? 401 : 403, "no access");
        }
        if (p.length == 1 && m.equals("GET")) {
            return Response.json(200, gatewayJson(g, session));
        }
        if (p.length == 2 && p[1].equals("status") && m.equals("GET")) {
            return Response.json(200, gatewayStatus(g, session));
        }
        if (p.length == 2 && p[1].equals("unpair") && m.equals("POST")) {
            if (role < ROLE_MANAGER) return Response.error(403, "no access");
            gateways.remove(id);
            gatewayBlock(n, new LinkedHashMap<>());
            return Response.empty();
        }
        if (p.length == 2 && p[1].equals("updateConfig") && m.equals("PUT")) {
            Net target = gatewayNetwork(r.json());
            if (target == null || target != n) return Response.error(409, "gateway belongs to another network");
            g.configuredAt = new Date();
            return Response.json(200, gatewayStatus(g, session));
        }
        return Response.error(404, "no such path " + r.path);
    }

    /** A new revision of the network document with this gateway block (empty: none, as the app exports it). */
    private void gatewayBlock(Net n, Map<String, Object> block) {
        n.doc.put("gateway", block);
        n.doc.put("revision", (long) ++n.revision);
        bridge.networkUpdated(n.id, n.revision);
    }

    private Net gatewayNetwork(Map<String, Object> body) {
        String entityId = Json.str(body, "entityId");
        Net n = entityId == null ? null : networks.get(entityId);
        if (n == null && Json.str(body, "uuid") != null) {
            n = networkByUuid(Json.str(body, "uuid"));
        }
        return n;
    }

    private Map<String, Object> gatewayJson(Gateway g, String session) {
        Map<String, Object> json = Json.map("deviceId", g.deviceId, "entityId", g.entityId, "uuid", g.uuid,
                "pairedAt", g.pairedAt == null ? null : utc("yyyy-MM-dd'T'HH:mm:ss'Z'", g.pairedAt));
        json.put("gateway", Json.map("deviceId", g.deviceId, "networkName", networks.containsKey(g.entityId) ? networks.get(g.entityId).doc.get("name") : null));
        json.put("status", gatewayStatus(g, session));
        return json;
    }

    /**
     * internetStatus follows whether the gateway's network has a backend wire open on the bridge;
     * sessionValid whether the session sent is a live session of that network.
     */
    private Map<String, Object> gatewayStatus(Gateway g, String session) {
        NetSession ns = session == null ? null : netSessions.get(session);
        boolean sessionValid = (ns != null && ns.networkId.equals(g.entityId)) || (session != null && userSessions.containsKey(session));
        boolean online = bridge.hasBackend(g.entityId);
        return Json.map("sessionValid", sessionValid, "internetStatus", online ? "online" : "offline",
                "bleConnectionStatus", online ? "connected" : "disconnected",
                "configuredAt", g.configuredAt == null ? null : utc("yyyy-MM-dd'T'HH:mm:ss'Z'", g.configuredAt));
    }

    /** For the bridge: whether a wire's sessions give access to the network named by id. */
    synchronized boolean mayOpen(String networkId, String session, String userSession) {
        Net n = networkId == null ? null : networks.get(networkId);
        if (n == null) {
            return false;
        }
        NetSession ns = session == null ? null : netSessions.get(session);
        if (ns != null && ns.networkId.equals(n.id) && ns.role >= ROLE_USER) {
            return true;
        }
        String uuid = userSession == null ? null : userSessions.get(userSession);
        if (uuid != null) {
            Integer role = n.acl.get(uuid);
            Site s = n.siteId == null ? null : sites.get(n.siteId);
            Integer siteRole = s == null ? null : s.acl.get(uuid);
            return (role != null && role >= ROLE_USER) || (siteRole != null && siteRole >= ROLE_USER);
        }
        return false;
    }

    /** For the bridge: the cloud id of the network with this uuid, if any. */
    synchronized String networkIdForUuid(String uuid) {
        Net n = uuid == null ? null : networkByUuid(uuid);
        return n == null ? null : n.id;
    }
}
