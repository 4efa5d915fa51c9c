/*
 * Stand-in for the Rigado gateway API and the gateways behind it (test support, not the real
 * service), on localhost. It keeps each gateway's state: serial, whether it is alive, the version
 * of the app it runs, its network interfaces (eth0 with a cable, wlan0 with the access points in
 * its range), its metrics, its configurations by type (APP_SET with the app's settings and reboot
 * schedule, NETWORK with its connections, TIME) and its reboots; and it answers what the app's
 * RigadoConnector and the gateway pages send and read (GatewaySettingsPage, RebootSchedulePage,
 * WifiSettingsPage, ControllerStatus) from that:
 *  - GET  /v1/gateways/<serial>            the gateway document ControllerStatus.fromJson reads:
 *          alive, lastMetrics {serial, interfaces, cpu, disk, memory}, appsStatus [{name, version}],
 *          interfaces [{name, interfaceType, primary}], connections [{interface, name, ssid, active,
 *          rssi}] (the connection each interface holds, computed from NETWORK and the access
 *          points), configurations {configurations [{id, type, settings, status, createdAt}]};
 *  - POST /v1/configurations?serial=<serial> {type, settings}   replaces that type's configuration
 *          (NETWORK re-joins wlan0) and answers the stored configuration;
 *  - POST /v1/gateways/<serial>/reboot[?overrideMaintenanceWindow=true]   reboots now with the
 *          override, else at the next time of the APP_SET reboot schedule (a cron string).
 * Every request must carry the X-Rigado-API-Token and X-Rigado-API-Secret headers (401 without);
 * an unknown serial gives 404, a malformed body 400.
 * Point the app at it by setting RigadoConnector.baseUrl to baseAddress() (after its onCreate).
 */
package standin.rigado;

import standin.HttpServer;
import standin.HttpServer.Request;
import standin.HttpServer.Response;
import standin.cloud.Json;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class RigadoStandIn {

    /** An access point in a gateway's range; psk null for an open network. */
    static final class AccessPoint {
        String ssid, psk;
        int rssi;
    }

    static final class Gateway {
        String serial, appVersion;
        boolean alive = true, cable = true;
        Map<String, Object> cpu, disk, memory;
        final List<AccessPoint> inRange = new ArrayList<>();
        final Map<String, Map<String, Object>> configurations = new LinkedHashMap<>();
        final List<ZonedDateTime> reboots = new ArrayList<>();
        ZonedDateTime pendingReboot;
    }

    private final Map<String, Gateway> gateways = new LinkedHashMap<>();
    private int nextConfigurationId = 1;
    private ServerSocket server;

    // ---- what tests set and read ----

    /**
     * A gateway as it leaves the factory: alive, cable in eth0, a NETWORK configuration with the
     * wired connection, no app settings yet.
     */
    public synchronized void addGateway(String serial, String appVersion) {
        Gateway g = new Gateway();
        g.serial = serial;
        g.appVersion = appVersion;
        Map<String, Object> wired = Json.map(
                "connection", Json.map("type", "802-3-ethernet", "id", "Wired connection 1", "interface-name", "eth0"),
                "ipv4", Json.map("method", "auto", "may-fail", true, "route-metric", -1L));
        List<Object> connections = new ArrayList<>();
        connections.add(wired);
        gateways.put(serial, g);
        store(g, "NETWORK", Json.map("connections", connections));
        // The app on the gateway starts with its own, still empty, settings section.
        store(g, "APP_SET", Json.map("veldenia", Json.map()));
    }

    public synchronized void setAlive(String serial, boolean alive) {
        gateway(serial).alive = alive;
    }

    /** Plugs or pulls the Ethernet cable. */
    public synchronized void setCable(String serial, boolean plugged) {
        gateway(serial).cable = plugged;
    }

    /** An access point the gateway's wlan0 can see; psk null for an open network. */
    public synchronized void addAccessPoint(String serial, String ssid, String psk, int rssi) {
        AccessPoint ap = new AccessPoint();
        ap.ssid = ssid;
        ap.psk = psk;
        ap.rssi = rssi;
        gateway(serial).inRange.add(ap);
    }

    /** The metrics the gateway reports: CPU load in percent, memory and disk in kB. */
    public synchronized void setMetrics(String serial, double cpuPercent, long memoryTotalKb, long memoryUsedKb, long diskTotalKb, long diskUsedKb) {
        Gateway g = gateway(serial);
        if (memoryUsedKb > memoryTotalKb || diskUsedKb > diskTotalKb) {
            throw new IllegalArgumentException("more used than there is");
        }
        g.cpu = Json.map("percent", cpuPercent);
        g.memory = Json.map("total", memoryTotalKb, "used", memoryUsedKb, "available", memoryTotalKb - memoryUsedKb,
                "free", memoryTotalKb - memoryUsedKb);
        g.disk = Json.map("total", diskTotalKb, "used", diskUsedKb, "available", diskTotalKb - diskUsedKb);
    }

    /** The gateway's TIME configuration, in the form the app posts it. */
    public synchronized void setTime(String serial, String zone, String ntpServer, String ntpBackup) {
        store(gateway(serial), "TIME", Json.map("ntp", Json.map("server", ntpServer, "backup", ntpBackup), "zone", zone));
    }

    /** The stored configuration of a type (APP_SET, NETWORK, TIME) as JSON, or null. */
    public synchronized String configuration(String serial, String type) {
        Map<String, Object> c = gateway(serial).configurations.get(type);
        return c == null ? null : Json.write(c);
    }

    /** The times the gateway has rebooted, oldest first. */
    public synchronized List<ZonedDateTime> reboots(String serial) {
        return new ArrayList<>(gateway(serial).reboots);
    }

    /** The SSID wlan0 is joined to, or null. */
    public synchronized String joinedSsid(String serial) {
        AccessPoint ap = joined(gateway(serial));
        return ap == null ? null : ap.ssid;
    }

    /**
     * The next reboot after from by the APP_SET reboot schedule, in the TIME zone (UTC without
     * one); null when there are no app settings, rebooting is off or the cron string is invalid.
     */
    public synchronized ZonedDateTime nextScheduledReboot(String serial, ZonedDateTime from) {
        Gateway g = gateway(serial);
        Map<String, Object> reboot = rebootSettings(g);
        if (reboot == null || !Json.bool(reboot, "rebootEnabled")) {
            return null;
        }
        return nextFire(Json.str(reboot, "rebootSchedule"), from.withZoneSameInstant(zone(g)));
    }

    /**
     * Lets the gateways' clocks reach now: a reboot requested without the override happens once
     * its maintenance window has come.
     */
    public synchronized void advanceTo(ZonedDateTime now) {
        for (Gateway g : gateways.values()) {
            if (g.pendingReboot != null && !g.pendingReboot.isAfter(now)) {
                g.reboots.add(g.pendingReboot);
                g.pendingReboot = null;
            }
        }
    }

    private Gateway gateway(String serial) {
        Gateway g = gateways.get(serial);
        if (g == null) {
            throw new IllegalArgumentException("no gateway " + serial);
        }
        return g;
    }

    // ---- server ----

    /** Starts on 127.0.0.1; port 0 picks a free one. */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.start(InetAddress.getLoopbackAddress(), port, "rigado stand-in", this::serve);
    }

    public void stop() throws IOException {
        server.close();
    }

    /** The base URL for RigadoConnector.baseUrl, ending in "/v1/" as the app's does. */
    public String baseAddress() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/v1/";
    }

    public static void main(String[] args) throws Exception {
        RigadoStandIn standIn = new RigadoStandIn();
        for (int i = 1; i < args.length; i++) {
            standIn.addGateway(args[i], "1.0.0");
        }
        standIn.start(args.length > 0 ? Integer.parseInt(args[0]) : 8082);
        System.out.println("rigado stand-in at " + standIn.baseAddress());
        Thread.currentThread().join();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            Request request = HttpServer.read(s.getInputStream());
            if (request == null) {
                return;
            }
            Object[] answer;
            if (request.target == null) {
                answer = error(400, "bad request line");
            } else if (isEmpty(request.header("X-Rigado-API-Token")) || isEmpty(request.header("X-Rigado-API-Secret"))) {
                answer = error(401, "missing API token or secret");
            } else {
                request.decode();
                try {
                    answer = route(request.method, request.path, request.query, request.text());
                } catch (IllegalArgumentException e) {
                    answer = error(400, e.getMessage());
                }
            }
            int status = (Integer) answer[0];
            new Response(status, "application/json; charset=utf-8", Json.write(answer[1]).getBytes(StandardCharsets.UTF_8)).write(s.getOutputStream());
        } catch (IOException | RuntimeException e) {
            // the connection is closed; the app sees a failed request
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    private static Object[] ok(Object value) {
        return new Object[] {200, value};
    }

    private static Object[] error(int status, String message) {
        return new Object[] {status, Json.map("status", (long) status, "message", message)};
    }

    // ---- the API ----

    synchronized Object[] route(String method, String path, Map<String, String> query, String body) {
        String[] p = path.replaceAll("/+$", "").split("/");
        // p[0] is empty, p[1] "v1"
        if (p.length < 3 || !p[1].equals("v1")) {
            return error(404, "no such path " + path);
        }
        if (p[2].equals("configurations") && p.length == 3) {
            if (!method.equals("POST")) {
                return error(405, "method " + method + " not allowed on " + path);
            }
            Gateway g = gateways.get(query.get("serial"));
            if (g == null) {
                return error(404, "no gateway " + query.get("serial"));
            }
            return postConfiguration(g, body);
        }
        if (p[2].equals("gateways") && p.length >= 4) {
            Gateway g = gateways.get(p[3]);
            if (g == null) {
                return error(404, "no gateway " + p[3]);
            }
            if (p.length == 4) {
                return method.equals("GET") ? ok(document(g)) : error(405, "method " + method + " not allowed on " + path);
            }
            if (p.length == 5 && p[4].equals("reboot")) {
                return method.equals("POST") ? reboot(g, "true".equals(query.get("overrideMaintenanceWindow")))
                        : error(405, "method " + method + " not allowed on " + path);
            }
        }
        return error(404, "no such path " + path);
    }

    private Object[] postConfiguration(Gateway g, String body) {
        Object parsed = Json.parse(body);
        if (!(parsed instanceof Map)) {
            throw new IllegalArgumentException("body is no JSON object");
        }
        Map<String, Object> request = Json.object(body);
        String type = Json.str(request, "type");
        Object settings = request.get("settings");
        if (!"APP_SET".equals(type) && !"NETWORK".equals(type) && !"TIME".equals(type)) {
            throw new IllegalArgumentException("unknown configuration type " + type);
        }
        if (!(settings instanceof Map)) {
            throw new IllegalArgumentException("configuration " + type + " without settings");
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> s = (Map<String, Object>) settings;
        if (type.equals("NETWORK")) {
            for (Object c : Json.list(s, "connections")) {
                Object connection = c instanceof Map ? ((Map<?, ?>) c).get("connection") : null;
                if (!(connection instanceof Map) || ((Map<?, ?>) connection).get("id") == null || ((Map<?, ?>) connection).get("type") == null) {
                    throw new IllegalArgumentException("a connection needs connection.id and connection.type");
                }
            }
        }
        return ok(store(g, type, s));
    }

    private Map<String, Object> store(Gateway g, String type, Map<String, Object> settings) {
        Map<String, Object> c = Json.map("id", (long) nextConfigurationId++, "type", type, "settings", settings,
                "status", "APPLIED", "createdAt", iso(ZonedDateTime.now(ZoneId.of("UTC"))));
        g.configurations.put(type, c);
        return c;
    }

    private Object[] reboot(Gateway g, boolean now) {
        ZonedDateTime time = ZonedDateTime.now(zone(g)).truncatedTo(ChronoUnit.SECONDS);
        if (now) {
            g.reboots.add(time);
            g.pendingReboot = null;
            return ok(Json.map("serial", g.serial, "status", "REBOOTING", "requestedAt", iso(time)));
        }
        Map<String, Object> reboot = rebootSettings(g);
        ZonedDateTime window = reboot == null ? null : nextFire(Json.str(reboot, "rebootSchedule"), time);
        if (window == null) {
            return error(400, "no maintenance window: the reboot schedule is missing or invalid");
        }
        g.pendingReboot = window;
        return ok(Json.map("serial", g.serial, "status", "SCHEDULED", "requestedAt", iso(time), "scheduledFor", iso(window)));
    }

    private static String iso(ZonedDateTime t) {
        return t.truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    /** The reboot settings inside the app's APP_SET configuration, or null. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> rebootSettings(Gateway g) {
        Map<String, Object> c = g.configurations.get("APP_SET");
        Object settings = c == null ? null : c.get("settings");
        Object app = settings instanceof Map ? ((Map<String, Object>) settings).get("veldenia") : null;
        Object reboot = app instanceof Map ? ((Map<String, Object>) app).get("settings") : null;
        return reboot instanceof Map ? (Map<String, Object>) reboot : null;
    }

    @SuppressWarnings("unchecked")
    private static ZoneId zone(Gateway g) {
        Map<String, Object> c = g.configurations.get("TIME");
        Object settings = c == null ? null : c.get("settings");
        String zone = settings instanceof Map ? Json.str((Map<String, Object>) settings, "zone") : null;
        try {
            return zone == null || zone.isEmpty() ? ZoneId.of("UTC") : ZoneId.of(zone);
        } catch (RuntimeException e) {
            return ZoneId.of("UTC");
        }
    }

    /** The first wireless connection (highest autoconnect-priority first) wlan0 can join. */
    @SuppressWarnings("unchecked")
    private static AccessPoint joined(Gateway g) {
        Map<String, Object> network = g.configurations.get("NETWORK");
        List<Object> connections = network == null ? new ArrayList<>() : Json.list((Map<String, Object>) network.get("settings"), "connections");
        AccessPoint best = null;
        long bestPriority = Long.MIN_VALUE;
        for (Object o : connections) {
            Map<String, Object> c = (Map<String, Object>) o;
            Map<String, Object> connection = (Map<String, Object>) c.get("connection");
            Object wireless = c.get("802-11-wireless");
            if (!"802-11-wireless".equals(connection.get("type")) || !(wireless instanceof Map)) {
                continue;
            }
            String iface = Json.str(connection, "interface-name");
            if (iface != null && !iface.isEmpty() && !iface.equals("wlan0")) {
                continue;
            }
            String ssid = Json.str((Map<String, Object>) wireless, "ssid");
            String securityKey = Json.str((Map<String, Object>) wireless, "security");
            Object security = securityKey == null ? null : c.get(securityKey);
            String psk = security instanceof Map ? Json.str((Map<String, Object>) security, "psk") : null;
            for (AccessPoint ap : g.inRange) {
                boolean keyFits = ap.psk == null ? psk == null || psk.isEmpty() : ap.psk.equals(psk);
                long priority = Json.num(connection, "autoconnect-priority", 0);
                if (ap.ssid.equals(ssid) && keyFits && priority > bestPriority) {
                    best = ap;
                    bestPriority = priority;
                }
            }
        }
        return best;
    }

    @SuppressWarnings("unchecked")
    private static String connectionName(Gateway g, String iface, String type, String ssid) {
        Map<String, Object> network = g.configurations.get("NETWORK");
        List<Object> connections = network == null ? new ArrayList<>() : Json.list((Map<String, Object>) network.get("settings"), "connections");
        for (Object o : connections) {
            Map<String, Object> c = (Map<String, Object>) o;
            Map<String, Object> connection = (Map<String, Object>) c.get("connection");
            String name = Json.str(connection, "interface-name");
            Object wireless = c.get("802-11-wireless");
            if (type.equals(connection.get("type")) && (name == null || name.isEmpty() || name.equals(iface))
                    && (ssid == null || wireless instanceof Map && ssid.equals(Json.str((Map<String, Object>) wireless, "ssid")))) {
                return Json.str(connection, "id");
            }
        }
        return null;
    }

    private Map<String, Object> document(Gateway g) {
        AccessPoint ap = joined(g);
        String wired = g.cable ? connectionName(g, "eth0", "802-3-ethernet", null) : null;
        String wirelessName = ap == null ? null : connectionName(g, "wlan0", "802-11-wireless", ap.ssid);

        List<Object> interfaces = new ArrayList<>();
        interfaces.add(Json.map("name", "eth0", "interfaceType", "ethernet", "primary", wired != null));
        interfaces.add(Json.map("name", "wlan0", "interfaceType", "wi-fi", "primary", wired == null && ap != null));
        List<Object> connections = new ArrayList<>();
        if (wired != null) {
            connections.add(Json.map("interface", "eth0", "name", wired, "active", true));
        }
        if (ap != null) {
            connections.add(Json.map("interface", "wlan0", "name", wirelessName, "ssid", ap.ssid, "active", true, "rssi", (long) ap.rssi));
        }
        List<Object> ifaceMetrics = new ArrayList<>();
        ifaceMetrics.add(Json.map("interface", "eth0", "up", wired != null));
        ifaceMetrics.add(Json.map("interface", "wlan0", "up", ap != null));
        Map<String, Object> lastMetrics = Json.map("serial", g.serial, "interfaces", ifaceMetrics, "cpu", g.cpu, "disk", g.disk, "memory", g.memory);

        List<Object> apps = new ArrayList<>();
        if (g.appVersion != null) {
            apps.add(Json.map("name", "veldenia", "version", g.appVersion, "state", g.alive ? "running" : "unknown"));
        }
        List<Object> configs = new ArrayList<>(g.configurations.values());
        return Json.map("serial", g.serial, "alive", g.alive, "interfaces", interfaces, "connections", connections,
                "lastMetrics", lastMetrics, "appsStatus", apps, "configurations", Json.map("configurations", configs));
    }

    /*
     * The cron strings of the reboot schedule, as the app's RebootScheduleItem defines them:
     * second minute hour day-of-month month day-of-week [year], one of day-of-month and day-of-week
     * "?", day-of-week 0-7 with Monday 1 and Sunday 0 or 7 (or SUN..SAT). "#", "L" and "W" are not
     * taken.
     */

    /** The first time after from that the cron string names, or null when it is invalid or never fires. */
    static ZonedDateTime nextFire(String cron, ZonedDateTime from) {
        if (cron == null) {
            return null;
        }
        String[] f = cron.trim().toUpperCase(Locale.ROOT).split("\\s+");
        if (f.length != 6 && f.length != 7) {
            return null;
        }
        // exactly one of day-of-month and day-of-week is "?"
        if (f[3].equals("?") == f[5].equals("?")) {
            return null;
        }
        BitSet sec = field(f[0], 0, 59, null), min = field(f[1], 0, 59, null), hour = field(f[2], 0, 23, null);
        BitSet dom = f[3].equals("?") ? null : field(f[3], 1, 31, null);
        BitSet month = field(f[4], 1, 12, new String[] {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"});
        BitSet dow = f[5].equals("?") ? null : field(f[5], 0, 7, new String[] {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"});
        BitSet year = f.length == 7 ? field(f[6], 1970, 2199, null) : null;
        if (sec == null || min == null || hour == null || month == null || !f[3].equals("?") && dom == null
                || !f[5].equals("?") && dow == null || f.length == 7 && year == null) {
            return null;
        }
        LocalDate day = from.toLocalDate();
        for (int i = 0; i < 366 * 8; i++, day = day.plusDays(1)) {
            int weekday = day.getDayOfWeek().getValue();
            if (!month.get(day.getMonthValue()) || year != null && !year.get(day.getYear())
                    || dom != null && !dom.get(day.getDayOfMonth()) || dow != null && !dow.get(weekday) && !(day.getDayOfWeek() == DayOfWeek.SUNDAY && dow.get(0))) {
                continue;
            }
            for (int h = hour.nextSetBit(0); h >= 0; h = hour.nextSetBit(h + 1)) {
                for (int m = min.nextSetBit(0); m >= 0; m = min.nextSetBit(m + 1)) {
                    for (int s = sec.nextSetBit(0); s >= 0; s = sec.nextSetBit(s + 1)) {
                        ZonedDateTime t = day.atTime(h, m, s).atZone(from.getZone());
                        if (t.isAfter(from)) {
                            return t;
                        }
                    }
                }
            }
        }
        return null;
    }

    /** One field: "*", values, names, ranges a-b and steps x/n, comma-separated; null if malformed. */
    private static BitSet field(String text, int lo, int hi, String[] names) {
        BitSet set = new BitSet();
        for (String part : text.split(",")) {
            int step = 1;
            int slash = part.indexOf('/');
            if (slash >= 0) {
                Integer s = value(part.substring(slash + 1), 1, hi, null);
                if (s == null || s == 0) {
                    return null;
                }
                step = s;
                part = part.substring(0, slash);
            }
            int from, to;
            if (part.equals("*")) {
                from = lo;
                to = hi;
            } else {
                int dash = part.indexOf('-');
                Integer a = value(dash < 0 ? part : part.substring(0, dash), lo, hi, names);
                Integer b = dash < 0 ? (slash >= 0 ? Integer.valueOf(hi) : a) : value(part.substring(dash + 1), lo, hi, names);
                if (a == null || b == null || b < a) {
                    return null;
                }
                from = a;
                to = b;
            }
            for (int v = from; v <= to; v += step) {
                set.set(v);
            }
        }
        return set;
    }

    private static Integer value(String text, int lo, int hi, String[] names) {
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(text)) {
                    return lo + i;
                }
            }
        }
        try {
            int v = Integer.parseInt(text);
            return v >= lo && v <= hi ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
