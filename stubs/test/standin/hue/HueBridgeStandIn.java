/*
 * Stand-in for a Hue bridge (test support, not the real device), on localhost. It keeps the
 * bridge's identity (MAC, bridge id), its lights with their state, the link button and the
 * whitelist of user names it has handed out, and answers what the app's Hue code sends and reads
 * (HueConnector, app/hue, ConnectingPage) from that, in the bridge's v1 JSON form:
 *  - GET  /                          the discovery lookup HueConnector.startMeetHueDiscovery asks:
 *                                    [{id, internalipaddress}] for this bridge and its neighbours;
 *  - POST /api {devicetype}          the link request: [{success:{username}}] while the link
 *                                    button window is open, else [{error:{type 101,...}}];
 *  - GET  /api/<user>                the full state {lights, config} HueGateway.fetchState reads;
 *  - GET  /api/<user>/lights[/<id>]  the lights map (bridges from API 1.3 on are polled here);
 *  - GET  /api/<user>/config         the configuration (a shorter public one for unknown users);
 *  - PUT  /api/<user>/lights/<id>/state  the state HueDevice.sendPendingState sends, answered
 *                                    attribute by attribute with success or error entries.
 * An unknown user name gets [{error:{type 1,...}}], as the app's poll reads it.
 * Tests add lights (addLight), press the link button (pressLinkButton), change a light as a wall
 * switch would (applyState) and read what the bridge keeps (lightState, usernames).
 * The app reaches it through baseAddress() (the bridge URL, ending in "/") and through the
 * discovery lookup at discoveryAddress(); internalipaddress carries ":port" when the port is not
 * 80, which the app's "http://" + address + "/" keeps. An NSD test resolves serviceName(),
 * SERVICE_TYPE and txtRecord() to this host; the app then uses port 80 (start(address, 80)).
 */
package standin.hue;

import standin.HttpServer;
import standin.HttpServer.Request;
import standin.HttpServer.Response;
import standin.cloud.Json;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class HueBridgeStandIn {
    /** The NSD service type the app discovers and checks. */
    public static final String SERVICE_TYPE = "_hue._tcp.";
    public static final String DIMMABLE = "Dimmable light";
    public static final String COLOR_TEMPERATURE = "Color temperature light";
    public static final String COLOR = "Color light";
    public static final String EXTENDED_COLOR = "Extended color light";
    /** How long the link button stays pressed, as on the bridge. */
    public static final long LINK_WINDOW_MS = 30_000;

    static final class Light {
        final int id;
        String name, type, modelId;
        boolean on = true, reachable = true;
        int bri = 254, hue = 8418, sat = 140, ct = 366;
        double x = 0.4573, y = 0.41;
        String colormode = "ct", alert = "none", effect = "none";

        Light(int id) {
            this.id = id;
        }

        boolean hasCt() {
            return type.equals(COLOR_TEMPERATURE) || type.equals(EXTENDED_COLOR);
        }

        boolean hasColor() {
            return type.equals(COLOR) || type.equals(EXTENDED_COLOR);
        }
    }

    static final class User {
        String devicetype, created, lastUse;
    }

    private final String mac;
    private final Map<Integer, Light> lights = new LinkedHashMap<>();
    private final Map<String, User> whitelist = new LinkedHashMap<>();
    private final List<HueBridgeStandIn> neighbours = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private String name = "Hue Bridge";
    private String apiVersion = "1.16.0";
    private String swVersion = "1916080020";
    private long linkPressedAt = -1;
    private int nextLightId = 1;
    private ServerSocket server;

    /** A bridge with the given MAC (12 hex digits, separators allowed), or a random one for null. */
    public HueBridgeStandIn(String mac) {
        if (mac == null) {
            byte[] b = new byte[3];
            random.nextBytes(b);
            mac = String.format("001788%02x%02x%02x", b[0] & 0xff, b[1] & 0xff, b[2] & 0xff);
        }
        this.mac = mac.replace(":", "").toLowerCase(Locale.ROOT);
        if (!this.mac.matches("[0-9a-f]{12}")) {
            throw new IllegalArgumentException("MAC needs 12 hex digits: " + mac);
        }
    }

    // ---- what tests set and read ----

    /** The MAC as the app keys bridges: 12 lower-case hex digits, no separators. */
    public String mac() {
        return mac;
    }

    /** The 16-digit bridge id the bridge reports: the MAC with fffe in its middle. */
    public String bridgeId() {
        return mac.substring(0, 6) + "fffe" + mac.substring(6);
    }

    /** The mDNS service name; the app resolves services whose name holds "Philips Hue". */
    public String serviceName() {
        return "Philips Hue - " + mac.substring(6).toUpperCase(Locale.ROOT);
    }

    /** The TXT record of the mDNS service (the app reads bridgeid). */
    public Map<String, byte[]> txtRecord() {
        Map<String, byte[]> txt = new LinkedHashMap<>();
        txt.put("bridgeid", bridgeId().getBytes(StandardCharsets.UTF_8));
        txt.put("modelid", "BSB002".getBytes(StandardCharsets.UTF_8));
        return txt;
    }

    public synchronized void setName(String name) {
        this.name = name;
    }

    /** The API version in config; from 1.3 on the app polls /lights. */
    public synchronized void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    /** Adds a light of one of the four types; returns its id. */
    public synchronized int addLight(String name, String type, String modelId) {
        if (!type.equals(DIMMABLE) && !type.equals(COLOR_TEMPERATURE) && !type.equals(COLOR) && !type.equals(EXTENDED_COLOR)) {
            throw new IllegalArgumentException("unknown light type " + type);
        }
        Light light = new Light(nextLightId++);
        light.name = name;
        light.type = type;
        light.modelId = modelId;
        light.colormode = light.hasCt() ? "ct" : "xy";
        lights.put(light.id, light);
        return light.id;
    }

    public synchronized void removeLight(int id) {
        lights.remove(id);
    }

    /** A light that loses power or range stays listed with reachable false. */
    public synchronized void setReachable(int id, boolean reachable) {
        light(id).reachable = reachable;
    }

    /**
     * Changes a light as another controller would (a wall switch, another app), with the same
     * rules as a PUT of its state; returns the bridge's answer as JSON.
     */
    public synchronized String applyState(int id, String stateJson) {
        return Json.write(putState(light(id), stateJson));
    }

    /** The light as the bridge reports it, as JSON. */
    public synchronized String lightState(int id) {
        return Json.write(lightJson(light(id)));
    }

    /** Presses the link button: link requests succeed for LINK_WINDOW_MS from now. */
    public synchronized void pressLinkButton() {
        linkPressedAt = System.currentTimeMillis();
    }

    public synchronized List<String> usernames() {
        return new ArrayList<>(whitelist.keySet());
    }

    /** Another bridge on the same network, listed by this one's discovery lookup too. */
    public synchronized void addNeighbour(HueBridgeStandIn other) {
        neighbours.add(other);
    }

    private Light light(int id) {
        Light light = lights.get(id);
        if (light == null) {
            throw new IllegalArgumentException("no light " + id);
        }
        return light;
    }

    private boolean linkOpen() {
        return linkPressedAt >= 0 && System.currentTimeMillis() - linkPressedAt < LINK_WINDOW_MS;
    }

    // ---- server ----

    /** Starts on 127.0.0.1; port 0 picks a free one. */
    public void start(int port) throws IOException {
        start(InetAddress.getLoopbackAddress(), port);
    }

    public synchronized void start(InetAddress address, int port) throws IOException {
        server = HttpServer.start(address, port, "hue bridge stand-in", this::serve);
    }

    public void stop() throws IOException {
        server.close();
    }

    /** host[:port] as the discovery lookup lists it; the port is left out when it is 80. */
    public String internalAddress() {
        String host = server.getInetAddress().getHostAddress();
        int port = server.getLocalPort();
        return port == 80 ? host : host + ":" + port;
    }

    /** The bridge URL as the app keeps it (HueGateway.baseUrl), ending in "/". */
    public String baseAddress() {
        return "http://" + internalAddress() + "/";
    }

    /** The address to give the app instead of the discovery service's. */
    public String discoveryAddress() {
        return baseAddress();
    }

    public static void main(String[] args) throws Exception {
        HueBridgeStandIn bridge = new HueBridgeStandIn(null);
        bridge.addLight("Hue color lamp 1", EXTENDED_COLOR, "LCT015");
        bridge.addLight("Hue white lamp 1", DIMMABLE, "LWB010");
        bridge.start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("hue bridge stand-in at " + bridge.baseAddress() + " (press Enter for the link button)");
        while (System.in.read() >= 0) {
            bridge.pressLinkButton();
            System.out.println("link button pressed");
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            Request request = HttpServer.read(s.getInputStream());
            if (request == null) {
                return;
            }
            int status = 200;
            Object answer;
            if (request.target == null) {
                status = 400;
                answer = error(2, "/", "bad request");
            } else {
                answer = route(request.method, request.rawPath(), request.text());
            }
            new Response(status, "application/json", Json.write(answer).getBytes(StandardCharsets.UTF_8)).write(s.getOutputStream());
        } catch (IOException | RuntimeException e) {
            // the connection is closed; the app sees a failed request
        }
    }

    // ---- the bridge's API ----

    synchronized Object route(String method, String path, String body) {
        if (path.equals("/")) {
            return method.equals("GET") ? discovery() : error(4, "/", "method, " + method + ", not available for resource, /");
        }
        String[] p = path.replaceAll("/+$", "").split("/");
        // p[0] is empty, p[1] "api"
        if (p.length < 2 || !p[1].equals("api")) {
            return error(3, path, "resource, " + path + ", not available");
        }
        if (p.length == 2) {
            return method.equals("POST") ? link(body) : error(4, "/", "method, " + method + ", not available for resource, /");
        }
        User user = whitelist.get(p[2]);
        String resource = path.substring(("/api/" + p[2]).length());
        if (user == null) {
            if (p.length == 4 && p[3].equals("config") && method.equals("GET")) {
                return publicConfig();
            }
            return error(1, resource.isEmpty() ? "/" : resource, "unauthorized user");
        }
        user.lastUse = now();
        if (!method.equals("GET") && !(method.equals("PUT") && p.length == 6 && p[3].equals("lights") && p[5].equals("state"))) {
            return error(4, resource, "method, " + method + ", not available for resource, " + resource);
        }
        if (p.length == 3) {
            Map<String, Object> all = new LinkedHashMap<>();
            all.put("lights", lightsJson());
            all.put("config", config());
            return all;
        }
        if (p[3].equals("config") && p.length == 4) {
            return config();
        }
        if (p[3].equals("lights")) {
            if (p.length == 4) {
                return lightsJson();
            }
            Light light = null;
            try {
                light = lights.get(Integer.parseInt(p[4]));
            } catch (NumberFormatException ignored) {
            }
            if (light == null) {
                return error(3, resource, "resource, " + resource + ", not available");
            }
            if (p.length == 5) {
                return lightJson(light);
            }
            if (p.length == 6 && p[5].equals("state")) {
                return method.equals("PUT") ? putState(light, body) : lightJson(light).get("state");
            }
        }
        return error(3, resource, "resource, " + resource + ", not available");
    }

    private List<Object> discovery() {
        List<Object> list = new ArrayList<>();
        list.add(Json.map("id", bridgeId(), "internalipaddress", internalAddress()));
        for (HueBridgeStandIn other : neighbours) {
            list.add(Json.map("id", other.bridgeId(), "internalipaddress", other.internalAddress()));
        }
        return list;
    }

    private List<Object> link(String body) {
        Map<String, Object> request;
        try {
            Object parsed = Json.parse(body);
            if (!(parsed instanceof Map)) {
                return error(2, "", "body contains invalid json");
            }
            request = Json.object(body);
        } catch (RuntimeException e) {
            return error(2, "", "body contains invalid json");
        }
        Object devicetype = request.get("devicetype");
        if (!(devicetype instanceof String)) {
            return error(5, "/", "invalid/missing parameters in body");
        }
        if (((String) devicetype).isEmpty() || ((String) devicetype).length() > 40) {
            return error(7, "/devicetype", "invalid value, " + devicetype + ", for parameter, devicetype");
        }
        if (!linkOpen()) {
            return error(101, "", "link button not pressed");
        }
        String alphabet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-";
        StringBuilder username = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            username.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        User user = new User();
        user.devicetype = (String) devicetype;
        user.created = now();
        user.lastUse = user.created;
        whitelist.put(username.toString(), user);
        List<Object> answer = new ArrayList<>();
        answer.add(Json.map("success", Json.map("username", username.toString())));
        return answer;
    }

    /** Applies a state request attribute by attribute; "on" is taken first, as the bridge does. */
    private List<Object> putState(Light light, String body) {
        String address = "/lights/" + light.id + "/state";
        Object parsed;
        try {
            parsed = Json.parse(body);
        } catch (RuntimeException e) {
            parsed = null;
        }
        if (!(parsed instanceof Map)) {
            return error(2, address, "body contains invalid json");
        }
        Map<String, Object> request = Json.object(body);
        if (request.isEmpty()) {
            return error(5, address, "invalid/missing parameters in body");
        }
        List<Object> answer = new ArrayList<>();
        if (request.containsKey("on")) {
            Object on = request.get("on");
            if (on instanceof Boolean) {
                light.on = (Boolean) on;
                answer.add(success(address + "/on", on));
            } else {
                answer.addAll(error(7, address + "/on", "invalid value, " + Json.write(on) + ", for parameter, on"));
            }
        }
        for (Map.Entry<String, Object> e : request.entrySet()) {
            String key = e.getKey();
            Object v = e.getValue();
            String at = address + "/" + key;
            boolean known = key.equals("bri") || key.equals("ct") || key.equals("xy") || key.equals("hue") || key.equals("sat")
                    || key.equals("alert") || key.equals("effect") || key.equals("transitiontime");
            if (key.equals("on")) {
                continue;
            }
            if (key.equals("colormode") || key.equals("reachable") || key.equals("mode")) {
                answer.addAll(error(8, at, "parameter, " + key + ", is not modifiable"));
                continue;
            }
            boolean available = known && (key.equals("ct") ? light.hasCt()
                    : key.equals("xy") || key.equals("hue") || key.equals("sat") || key.equals("effect") ? light.hasColor() : true);
            if (!available) {
                answer.addAll(error(6, at, "parameter, " + key + ", not available"));
                continue;
            }
            if (!light.on && !key.equals("alert") && !key.equals("transitiontime")) {
                answer.addAll(error(201, at, "parameter, " + key + ", is not modifiable. Device is set to off."));
                continue;
            }
            String invalid = "invalid value, " + Json.write(v) + ", for parameter, " + key;
            switch (key) {
                case "bri":
                    if (!isInt(v, 1, 254)) {
                        answer.addAll(error(7, at, invalid));
                        continue;
                    }
                    light.bri = ((Number) v).intValue();
                    break;
                case "ct":
                    if (!isInt(v, 0, 65535)) {
                        answer.addAll(error(7, at, invalid));
                        continue;
                    }
                    // the light keeps the nearest temperature it can make
                    light.ct = Math.max(153, Math.min(500, ((Number) v).intValue()));
                    light.colormode = "ct";
                    v = (long) light.ct;
                    break;
                case "hue":
                    if (!isInt(v, 0, 65535)) {
                        answer.addAll(error(7, at, invalid));
                        continue;
                    }
                    light.hue = ((Number) v).intValue();
                    light.colormode = "hs";
                    break;
                case "sat":
                    if (!isInt(v, 0, 254)) {
                        answer.addAll(error(7, at, invalid));
                        continue;
                    }
                    light.sat = ((Number) v).intValue();
                    light.colormode = "hs";
                    break;
                case "xy": {
                    List<?> xy = v instanceof List ? (List<?>) v : null;
                    if (xy == null || xy.size() != 2 || !isUnit(xy.get(0)) || !isUnit(xy.get(1))) {
                        answer.addAll(error(7, at, invalid));
                        continue;
                    }
                    light.x = ((Number) xy.get(0)).doubleValue();
                    light.y = ((Number) xy.get(1)).doubleValue();
                    light.colormode = "xy";
                    break;
                }
                case "alert":
                    if (!"none".equals(v) && !"select".equals(v) && !"lselect".equals(v)) {
                        answer.addAll(error(7, at, invalid));
                        continue;
                    }
                    light.alert = (String) v;
                    break;
                case "effect":
                    if (!"none".equals(v) && !"colorloop".equals(v)) {
                        answer.addAll(error(7, at, invalid));
                        continue;
                    }
                    light.effect = (String) v;
                    break;
                default: // transitiontime: taken, the stand-in changes at once
                    if (!isInt(v, 0, 65535)) {
                        answer.addAll(error(7, at, invalid));
                        continue;
                    }
            }
            answer.add(success(at, v));
        }
        return answer;
    }

    private static boolean isInt(Object v, long min, long max) {
        return (v instanceof Long) && (Long) v >= min && (Long) v <= max;
    }

    private static boolean isUnit(Object v) {
        return v instanceof Number && ((Number) v).doubleValue() >= 0 && ((Number) v).doubleValue() <= 1;
    }

    private Map<String, Object> lightsJson() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Light light : lights.values()) {
            map.put(String.valueOf(light.id), lightJson(light));
        }
        return map;
    }

    private Map<String, Object> lightJson(Light light) {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("on", light.on);
        state.put("bri", (long) light.bri);
        if (light.hasColor()) {
            state.put("hue", (long) light.hue);
            state.put("sat", (long) light.sat);
            state.put("effect", light.effect);
            List<Object> xy = new ArrayList<>();
            xy.add(light.x);
            xy.add(light.y);
            state.put("xy", xy);
        }
        if (light.hasCt()) {
            state.put("ct", (long) light.ct);
        }
        state.put("alert", light.alert);
        if (light.hasCt() || light.hasColor()) {
            state.put("colormode", light.colormode);
        }
        state.put("mode", "homeautomation");
        state.put("reachable", light.reachable);
        return Json.map("state", state, "type", light.type, "name", light.name, "modelid", light.modelId);
    }

    private Map<String, Object> publicConfig() {
        return Json.map("name", name, "datastoreversion", "98", "swversion", swVersion, "apiversion", apiVersion,
                "mac", macWithColons(), "bridgeid", bridgeId().toUpperCase(Locale.ROOT), "factorynew", whitelist.isEmpty(),
                "replacesbridgeid", Json.NULL, "modelid", "BSB002", "starterkitid", "");
    }

    private Map<String, Object> config() {
        Map<String, Object> config = publicConfig();
        config.put("linkbutton", linkOpen());
        config.put("UTC", LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME).substring(0, 19));
        Map<String, Object> list = new LinkedHashMap<>();
        for (Map.Entry<String, User> e : whitelist.entrySet()) {
            list.put(e.getKey(), Json.map("last use date", e.getValue().lastUse, "create date", e.getValue().created,
                    "name", e.getValue().devicetype));
        }
        config.put("whitelist", list);
        return config;
    }

    private String macWithColons() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            sb.append(i > 0 ? ":" : "").append(mac, i, i + 2);
        }
        return sb.toString();
    }

    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME).substring(0, 19);
    }

    private static Map<String, Object> success(String address, Object value) {
        return Json.map("success", Json.map(address, value));
    }

    private static List<Object> error(int type, String address, String description) {
        List<Object> list = new ArrayList<>();
        list.add(Json.map("error", Json.map("type", (long) type, "address", address, "description", description)));
        return list;
    }
}
