package app.cloud.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.model.RoomPhoto;
import app.model.UserAccount;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import model.Network2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HttpServer;
import start.AppRun;
import veldenia.ambi.gateway.cloud.CloudConnector;

/**
 * The rules every cloud call rests on (jobs 6 to 11, 14, 30, 31): how CloudConnector.request
 * builds the HTTP request, how the reply is parsed and checked against the expected kind, how
 * failures become result codes, and how room photos are decrypted with the network's key. The
 * app's connector is pointed (custom server) at a server of this test that answers each path as
 * the test sets it and keeps the last request.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudExchangeTest extends AppRun {
    private ServerSocket server;
    private final Map<String, HttpServer.Response> answers = new ConcurrentHashMap<>();
    private volatile HttpServer.Request last;
    private CloudConnector connector;

    @Before
    public void pointTheConnectorHere() throws IOException {
        server = HttpServer.start(InetAddress.getLoopbackAddress(), 0, "test cloud", this::serve);
        connector = casa().cloudConnector;
        connector.setServer(2, "http://127.0.0.1:" + server.getLocalPort(), false);
    }

    @After
    public void closeServer() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            HttpServer.Request request = HttpServer.read(s.getInputStream());
            last = request;
            HttpServer.Response answer = answers.get(request.rawPath());
            (answer != null ? answer : HttpServer.Response.error(404, "no such path")).write(s.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    private static HttpServer.Response raw(int status, String type, String body) {
        return new HttpServer.Response(status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends through the connector and waits for the callback: {code, data}. */
    private Object[] call(String path, String session, boolean useSession, String method, JSONObject body, int expected) throws InterruptedException {
        LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
        connector.request(path, "test " + path + ": ", session, useSession, method, body, expected,
                (code, data) -> results.add(new Object[] {code, data}));
        Object[] result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer for " + path, result);
        return result;
    }

    @Test
    public void aRequestCarriesItsPathMethodSessionUserAndBody() throws Exception {
        UserAccount user = new UserAccount(casa().domain);
        user.session = "user-session-9";
        casa().domain.user = user;
        answers.put("/api/network/7/history/3/2", HttpServer.Response.empty());

        JSONObject body = new JSONObject().put("description", "before the party").put("count", 3);
        Object[] result = call("network/7/history/3/2", "net-session-1", true, "PUT", body, 0);
        assertEquals(8, result[0]);
        assertEquals("PUT", last.method);
        assertEquals("/api/network/7/history/3/2", last.rawPath());
        assertEquals("net-session-1", last.header("X-Veldenia-Session"));
        assertEquals("JSESSIONID=net-session-1", last.header("Cookie"));
        assertEquals("user-session-9", last.header("X-Veldenia-User"));
        assertEquals("application/json", last.header("Content-Type"));
        assertEquals("identity", last.header("Accept-Encoding"));
        assertEquals(casa().getUserAgent(), last.header("User-Agent"));
        JSONObject sent = new JSONObject(last.text());
        assertEquals("before the party", sent.getString("description"));
        assertEquals(3, sent.getInt("count"));
        assertEquals(String.valueOf(last.body.length), last.header("Content-Length"));

        // Without useSession the session still goes, the user does not; a null body sends no bytes.
        answers.put("/api/site/4", raw(200, "application/json", "{\"id\":\"4\"}"));
        result = call("site/4", "net-session-2", false, "GET", null, 2);
        assertEquals(8, result[0]);
        assertEquals("GET", last.method);
        assertEquals("net-session-2", last.header("X-Veldenia-Session"));
        assertNull(last.header("X-Veldenia-User"));
        assertEquals(0, last.body.length);

        // No session: neither session header nor cookie.
        result = call("site/4", null, true, "GET", null, 2);
        assertEquals(8, result[0]);
        assertNull(last.header("X-Veldenia-Session"));
        assertNull(last.header("Cookie"));
    }

    @Test
    public void repliesAreCheckedAgainstTheExpectedKindAndFailuresBecomeResultCodes() throws Exception {
        answers.put("/api/object", raw(200, "application/json; charset=utf-8", "{\"id\":\"n1\",\"revision\":4}"));
        answers.put("/api/array", raw(200, "application/json", "[{\"id\":1},{\"id\":2}]"));
        answers.put("/api/text", raw(200, "text/plain; charset=utf-8", "2.1.0"));
        answers.put("/api/bytes", raw(200, "image/png", "\u0001\u0002\u0003"));
        answers.put("/api/broken", raw(200, "application/json", "{\"id\": \"n1\""));
        answers.put("/api/empty", raw(204, "application/json", ""));

        Object[] result = call("object", null, true, "GET", null, 2);
        assertEquals(8, result[0]);
        assertEquals("n1", ((JSONObject) result[1]).getString("id"));
        assertEquals(4, ((JSONObject) result[1]).getInt("revision"));
        result = call("array", null, true, "GET", null, 3);
        assertEquals(8, result[0]);
        assertEquals(2, ((JSONArray) result[1]).getJSONObject(1).getInt("id"));
        result = call("text", null, true, "GET", null, 4);
        assertEquals(8, result[0]);
        assertEquals("2.1.0", result[1]);
        result = call("bytes", null, true, "GET", null, 1);
        assertEquals(8, result[0]);
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) result[1]);
        result = call("empty", null, true, "DELETE", null, 0);
        assertEquals(8, result[0]);

        // A reply of another kind than expected fails with 1 and no data.
        Object[] wrongKind = call("array", null, true, "GET", null, 2);
        assertEquals(1, wrongKind[0]);
        assertNull(wrongKind[1]);
        assertEquals(1, call("object", null, true, "GET", null, 0)[0]);
        assertEquals(1, call("empty", null, true, "GET", null, 2)[0]);

        // A malformed JSON body fails with 1 and the parser's message.
        Object[] broken = call("broken", null, true, "GET", null, 2);
        assertEquals(1, broken[0]);
        assertTrue(String.valueOf(broken[1]), String.valueOf(broken[1]).contains("JSON"));

        // HTTP errors: 401 → 2, 403 → 3, 404 and 410 → 4, others → 1; the error body is the data.
        answers.put("/api/denied", HttpServer.Response.error(401, "no session"));
        answers.put("/api/refused", HttpServer.Response.error(403, "role refused"));
        answers.put("/api/gone", HttpServer.Response.error(410, "deleted"));
        answers.put("/api/fails", HttpServer.Response.error(500, "boom"));
        assertEquals(2, call("denied", null, true, "GET", null, 2)[0]);
        Object[] refused = call("refused", null, true, "PUT", new JSONObject(), 2);
        assertEquals(3, refused[0]);
        assertEquals("role refused", new JSONObject((String) refused[1]).getString("error"));
        assertEquals(4, call("missing", null, true, "GET", null, 2)[0]);
        assertEquals(4, call("gone", null, true, "GET", null, 2)[0]);
        assertEquals(1, call("fails", null, true, "GET", null, 2)[0]);

        // An unreachable server fails with 1 and the exception's text: its port is held by a
        // socket that doesn't listen, so no other process takes it meanwhile.
        try (Socket held = new Socket()) {
            held.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            connector.setServer(2, "http://127.0.0.1:" + held.getLocalPort(), false);
            Object[] unreachable = call("object", null, true, "GET", null, 2);
            assertEquals(1, unreachable[0]);
            assertTrue(String.valueOf(unreachable[1]), String.valueOf(unreachable[1]).contains("Exception"));
        }
    }

    @Test
    public void roomPhotosAreDecryptedWithTheNetworksKeyAndFailuresReported() throws Exception {
        Network2 network = new Network2(casa().domain, 77);
        // Fixed bytes, so the wrong key below fails the padding check every run.
        java.util.Random random = new java.util.Random(7);
        byte[] key = new byte[16];
        random.nextBytes(key);
        network.visitorKey = key;
        network.getDirectory();
        RoomPhoto photo = new RoomPhoto(5, "-5", network);
        byte[] png = new byte[100];
        random.nextBytes(png);
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(png);
        byte[] download = new byte[16 + sealed.length];
        System.arraycopy(iv, 0, download, 0, 16);
        System.arraycopy(sealed, 0, download, 16, sealed.length);

        LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
        ResultCallback handler = (code, data) -> results.add(new Object[] {code, data});
        new ImageCallback(photo, handler, 0).onResult(8, download);
        Object[] result = results.poll();
        assertEquals(8, result[0]);
        assertArrayEquals(png, Files.readAllBytes(photo.getFile().toPath()));

        // Another key, a body shorter than the IV, or no body: 1, and nothing is stored.
        RoomPhoto other = new RoomPhoto(6, "-6", network);
        network.visitorKey = new byte[16];
        new ImageCallback(other, handler, 0).onResult(8, download);
        assertEquals(1, results.poll()[0]);
        network.visitorKey = key;
        new ImageCallback(other, handler, 0).onResult(8, new byte[12]);
        assertEquals(1, results.poll()[0]);
        new ImageCallback(other, handler, 0).onResult(8, new byte[0]);
        assertEquals(1, results.poll()[0]);
        assertFalse(other.getFile().exists());
        // A failed download passes its code and data on.
        new ImageCallback(other, handler, 0).onResult(4, "gone");
        result = results.poll();
        assertEquals(4, result[0]);
        assertEquals("gone", result[1]);

        // An upload's answer is the photo's cloud id; a failed upload maps its HTTP code.
        new ImageCallback(photo, handler, 1).onResult(8, "img-4711");
        assertEquals(8, results.poll()[0]);
        assertEquals("img-4711", photo.roomCode);
        new ImageCallback(photo, handler, 2).onStatus("{\"error\":\"role refused\"}", 403);
        result = results.poll();
        assertEquals(3, result[0]);
        assertEquals("{\"error\":\"role refused\"}", result[1]);
    }
}
