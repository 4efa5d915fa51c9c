/*
 * Stand-in for the cloud's websocket bridge (test support, not the real service), part of
 * CloudStandIn. CloudStream connects to "<server address>/bridge/" (RFC 6455, written by hand
 * here) and sends JSON telegrams {"method": ..., "wire": n, ...}. "open" registers wire n of that
 * connection for the network named by "id" (or by uuid in "network"), as a backend
 * ("WireTypeBackend", the app that holds the units) or a frontend ("WireTypeFrontend", a remote
 * app), once the network or user session in it gives access. Telegrams of a frontend wire go on
 * to the backend wires of the same network and those of a backend to its frontends, each with
 * "wire" set to the receiver's wire id. Frontends hear "peerChanged" {online} when the backend
 * comes or goes, and every wire of a network hears "networkUpdated" {revision} when the stand-in
 * stores a newer revision of it. "close" ends a wire; "ping" keeps the connection.
 */
package standin.cloud;

import standin.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Bridge {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    static final int BACKEND = 1, FRONTEND = 2;

    /** One websocket connection. */
    final class Connection {
        final Socket socket;
        final OutputStream out;
        final Map<Long, Endpoint> wires = new LinkedHashMap<>();

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(Map<String, Object> telegram) {
            try {
                writeFrame(out, 0x1, Json.write(telegram).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** One open wire: its connection, id there, network and role in the pairing. */
    static final class Endpoint {
        Connection connection;
        long wireId;
        String networkId;
        int type;
        String client;
    }

    private final CloudStandIn cloud;
    private final List<Endpoint> endpoints = new ArrayList<>();
    private final List<Connection> connections = new ArrayList<>();

    Bridge(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    void serve(Socket socket, HttpServer.Request request) throws IOException {
        String key = request.header("Sec-WebSocket-Key");
        OutputStream out = socket.getOutputStream();
        if (key == null || !"13".equals(request.header("Sec-WebSocket-Version"))) {
            new HttpServer.Response(400, null, new byte[0]).write(out);
            socket.close();
            return;
        }
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest((key + GUID).getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        Connection connection = new Connection(socket);
        synchronized (this) {
            connections.add(connection);
        }
        try {
            readLoop(connection, socket.getInputStream());
        } catch (IOException e) {
            // the peer went away
        } finally {
            List<Endpoint> gone;
            synchronized (this) {
                connections.remove(connection);
                gone = new ArrayList<>(connection.wires.values());
            }
            for (Endpoint endpoint : gone) {
                closeWire(endpoint);
            }
            connection.close();
        }
    }

    private void readLoop(Connection connection, InputStream in) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (true) {
            int first = readByte(in), second = readByte(in);
            boolean fin = (first & 0x80) != 0;
            int opcode = first & 0x0F;
            long length = second & 0x7F;
            if (length == 126) {
                length = (readByte(in) << 8) | readByte(in);
            } else if (length == 127) {
                length = 0;
                for (int i = 0; i < 8; i++) {
                    length = (length << 8) | readByte(in);
                }
            }
            if ((second & 0x80) == 0) {
                // RFC 6455 5.1: a client frame must be masked; close with 1002.
                synchronized (connection) {
                    writeFrame(connection.out, 0x8, new byte[] {0x03, (byte) 0xEA});
                }
                return;
            }
            byte[] mask = new byte[4];
            readFully(in, mask);
            byte[] payload = new byte[(int) length];
            readFully(in, payload);
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i & 3];
            }
            switch (opcode) {
                case 0x0:
                case 0x1:
                case 0x2:
                    message.write(payload);
                    if (fin) {
                        String text = new String(message.toByteArray(), StandardCharsets.UTF_8);
                        message.reset();
                        telegram(connection, text);
                    }
                    break;
                case 0x8:
                    synchronized (connection) {
                        writeFrame(connection.out, 0x8, payload);
                    }
                    return;
                case 0x9:
                    synchronized (connection) {
                        writeFrame(connection.out, 0xA, payload);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void telegram(Connection connection, String text) {
        Map<String, Object> telegram;
        try {
            telegram = Json.object(text);
        } catch (RuntimeException e) {
            return;
        }
        String method = Json.str(telegram, "method");
        long wireId = Json.num(telegram, "wire", -1);
        if (method == null || method.equals("ping")) {
            return;
        }
        if (method.equals("open")) {
            open(connection, wireId, telegram);
            return;
        }
        Endpoint from;
        synchronized (this) {
            from = connection.wires.get(wireId);
        }
        if (from == null) {
            return;
        }
        if (method.equals("close")) {
            closeWire(from);
            return;
        }
        for (Endpoint to : peers(from)) {
            Map<String, Object> copy = new LinkedHashMap<>(telegram);
            copy.put("wire", to.wireId);
            if (from.type == FRONTEND && from.client != null && !copy.containsKey("client")) {
                copy.put("client", from.client);
            }
            to.connection.send(copy);
        }
    }

    private void open(Connection connection, long wireId, Map<String, Object> telegram) {
        String networkId = Json.str(telegram, "id");
        if (networkId == null || networkId.isEmpty()) {
            networkId = cloud.networkIdForUuid(Json.str(telegram, "network"));
        }
        if (!cloud.mayOpen(networkId, Json.str(telegram, "session"), Json.str(telegram, "userSession"))) {
            connection.send(Json.map("method", "close", "wire", wireId, "error", "no access to the network"));
            return;
        }
        Endpoint endpoint = new Endpoint();
        endpoint.connection = connection;
        endpoint.wireId = wireId;
        endpoint.networkId = networkId;
        endpoint.type = "WireTypeFrontend".equals(Json.str(telegram, "type")) ? FRONTEND : BACKEND;
        String client = Json.str(telegram, "client");
        endpoint.client = client == null || client.isEmpty() ? connection.socket.getRemoteSocketAddress() + "#" + wireId : client;
        boolean backendPresent;
        synchronized (this) {
            Endpoint old = connection.wires.put(wireId, endpoint);
            if (old != null) {
                endpoints.remove(old);
            }
            endpoints.add(endpoint);
            backendPresent = hasBackend(networkId);
        }
        if (endpoint.type == BACKEND) {
            for (Endpoint frontend : peers(endpoint)) {
                frontend.connection.send(Json.map("method", "peerChanged", "wire", frontend.wireId, "online", true));
            }
        } else {
            connection.send(Json.map("method", "peerChanged", "wire", wireId, "online", backendPresent));
        }
    }

    private void closeWire(Endpoint endpoint) {
        boolean lastBackend;
        synchronized (this) {
            if (!endpoints.remove(endpoint)) {
                return;
            }
            endpoint.connection.wires.remove(endpoint.wireId);
            lastBackend = endpoint.type == BACKEND && !hasBackend(endpoint.networkId);
        }
        if (lastBackend) {
            for (Endpoint frontend : peersOfType(endpoint.networkId, FRONTEND)) {
                frontend.connection.send(Json.map("method", "peerChanged", "wire", frontend.wireId, "online", false));
            }
        }
    }

    private synchronized List<Endpoint> peers(Endpoint from) {
        return peersOfType(from.networkId, from.type == BACKEND ? FRONTEND : BACKEND);
    }

    private synchronized List<Endpoint> peersOfType(String networkId, int type) {
        List<Endpoint> list = new ArrayList<>();
        for (Endpoint e : endpoints) {
            if (e.type == type && e.networkId.equals(networkId)) {
                list.add(e);
            }
        }
        return list;
    }

    synchronized boolean hasBackend(String networkId) {
        for (Endpoint e : endpoints) {
            if (e.type == BACKEND && e.networkId.equals(networkId)) {
                return true;
            }
        }
        return false;
    }

    /** Tells every wire of the network that the stand-in now keeps this revision. */
    void networkUpdated(String networkId, long revision) {
        List<Endpoint> all = new ArrayList<>(peersOfType(networkId, BACKEND));
        all.addAll(peersOfType(networkId, FRONTEND));
        for (Endpoint e : all) {
            e.connection.send(Json.map("method", "networkUpdated", "wire", e.wireId, "revision", revision));
        }
    }

    void closeAll() {
        List<Connection> all;
        synchronized (this) {
            all = new ArrayList<>(connections);
        }
        for (Connection c : all) {
            c.close();
        }
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b == -1) {
            throw new EOFException();
        }
        return b;
    }

    private static void readFully(InputStream in, byte[] buffer) throws IOException {
        int off = 0;
        while (off < buffer.length) {
            int r = in.read(buffer, off, buffer.length - off);
            if (r == -1) {
                throw new EOFException();
            }
            off += r;
        }
    }

    /** Server frames go unmasked (RFC 6455 5.1). */
    static void writeFrame(OutputStream out, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream(payload.length + 10);
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else if (payload.length < 65536) {
            frame.write(126);
            frame.write(payload.length >> 8);
            frame.write(payload.length);
        } else {
            frame.write(127);
            for (int i = 7; i >= 0; i--) {
                frame.write((int) ((long) payload.length >> (8 * i)));
            }
        }
        frame.write(payload);
        out.write(frame.toByteArray());
        out.flush();
    }
}
