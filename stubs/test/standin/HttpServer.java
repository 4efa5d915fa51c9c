/*
 * The plain-socket HTTP/1.1 server that the test stand-ins share (test support, not part of the
 * app): CloudStandIn, HueBridgeStandIn and RigadoStandIn each bind one with start, which accepts
 * on a daemon thread and hands every connection to the stand-in on a daemon thread of its own.
 * The stand-in reads the request with read (request line, headers, a Content-Length body) and
 * answers with Response.write (status line with its reason, Content-Type, Content-Length,
 * Connection: close), or keeps the socket after the request line and headers, as the cloud's
 * websocket bridge does.
 */
package standin;

import standin.cloud.Json;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

public final class HttpServer {
    private HttpServer() {
    }

    /** A request as read from the socket. */
    public static final class Request {
        /** Method and target of the request line; both null when the line holds no target. */
        public String method;
        public String target;
        /** The path and the query parameters of the target, URL-decoded once decode() ran. */
        public String path;
        public Map<String, String> query = new HashMap<>();
        /** The headers by lower-case name. */
        public Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public Map<String, Object> json() {
            return Json.object(text());
        }

        /** The target up to its query, as sent (not decoded). */
        public String rawPath() {
            int q = target.indexOf('?');
            return q < 0 ? target : target.substring(0, q);
        }

        /** Fills path and query from the target; IllegalArgumentException for a malformed escape. */
        public void decode() {
            int q = target.indexOf('?');
            path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), StandardCharsets.UTF_8);
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
        }
    }

    /** An answer: status, content type and body. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, Object value) {
            return new Response(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(String value) {
            return new Response(200, "text/plain; charset=utf-8", value.getBytes(StandardCharsets.UTF_8));
        }

        public static Response empty() {
            return new Response(204, null, new byte[0]);
        }

        /** The cloud's error answer {"error": message}. */
        public static Response error(int status, String message) {
            return json(status, Json.map("error", message));
        }

        /** Writes the answer; a 204 goes without Content-Length and body, a null type without Content-Type. */
        public void write(OutputStream out) throws IOException {
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
            if (contentType != null) {
                head.append("Content-Type: ").append(contentType).append("\r\n");
            }
            if (status != 204) {
                head.append("Content-Length: ").append(body.length).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
            if (status != 204) {
                out.write(body);
            }
            out.flush();
        }

        private static String reason(int status) {
            switch (status) {
                case 200: return "OK";
                case 204: return "No Content";
                case 400: return "Bad Request";
                case 401: return "Unauthorized";
                case 403: return "Forbidden";
                case 404: return "Not Found";
                case 405: return "Method Not Allowed";
                case 409: return "Conflict";
                default: return "Status";
            }
        }
    }

    /**
     * Binds address:port (port 0 picks a free one) and accepts on a daemon thread called name;
     * each connection goes to serve on a daemon thread called "<name> connection".
     */
    public static ServerSocket start(InetAddress address, int port, String name, Consumer<Socket> serve) throws IOException {
        ServerSocket server = new ServerSocket();
        server.bind(new InetSocketAddress(address, port));
        Thread t = new Thread(() -> acceptLoop(server, name, serve), name);
        t.setDaemon(true);
        t.start();
        return server;
    }

    private static void acceptLoop(ServerSocket server, String name, Consumer<Socket> serve) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve.accept(socket), name + " connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Reads the request line, the headers and a Content-Length body; null when the connection
     * ends before a request line. Method and target stay null when the request line has no target.
     */
    public static Request read(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null) {
            return null;
        }
        Request request = new Request();
        String[] parts = line.split(" ");
        if (parts.length >= 2) {
            request.method = parts[0];
            request.target = parts[1];
        }
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        String length = request.header("Content-Length");
        if (length != null) {
            byte[] body = new byte[Integer.parseInt(length)];
            int off = 0;
            while (off < body.length) {
                int r = in.read(body, off, body.length - off);
                if (r < 0) {
                    throw new IOException("body cut short");
                }
                off += r;
            }
            request.body = body;
        }
        return request;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                int n = sb.length();
                return n > 0 && sb.charAt(n - 1) == '\r' ? sb.substring(0, n - 1) : sb.toString();
            }
            sb.append((char) c);
        }
        return sb.length() > 0 ? sb.toString() : null;
    }
}
