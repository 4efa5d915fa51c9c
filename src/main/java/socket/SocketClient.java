package socket;

import android.util.Base64;

import app.foreign.Wire;
import app.log.DeviceLog;
import app.model.ThrottledUpdater;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

import veldenia.ambi.gateway.remote.CloudStream;
import veldenia.ambi.pages.PayloadHolder;

/**
 * The websocket (RFC 6455) that carries a CloudStream's telegrams. connect() opens it on a
 * thread of its own; once the handshake is done every wire of the stream is opened, each text
 * message is handed to the wire its "wire" field names, and when the socket ends the stream
 * drops it so its timer connects again.
 */
public final class SocketClient implements java.io.Closeable {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    public final CloudStream stream;
    public final URI uri;
    public final SocketConnection connection = new SocketConnection();
    private Socket socket;
    private OutputStream output;
    private final SecureRandom random = new SecureRandom();

    /** Whether the handshake is done and the socket not closed yet. */
    public static final class SocketConnection {
        volatile boolean ready;

        public boolean isReady() {
            return this.ready;
        }
    }

    public SocketClient(CloudStream stream, URI uri) {
        this.stream = stream;
        this.uri = uri;
    }

    public void connect() {
        Thread thread = new Thread(this::run, "SocketClient " + this.uri);
        thread.setDaemon(true);
        thread.start();
    }

    private void run() {
        try {
            open();
            this.connection.ready = true;
            DeviceLog.info(this + " opened");
            ThrottledUpdater.handler.post(this::openWires);
            readLoop(this.socket.getInputStream());
        } catch (IOException e) {
            if (this.socket != null && !this.socket.isClosed()) {
                DeviceLog.error(this + " failed: " + e, e);
            }
        } finally {
            closed();
        }
    }

    private void open() throws IOException {
        boolean secure = "wss".equalsIgnoreCase(this.uri.getScheme()) || "https".equalsIgnoreCase(this.uri.getScheme());
        int port = this.uri.getPort() != -1 ? this.uri.getPort() : (secure ? 443 : 80);
        String host = this.uri.getHost();
        this.socket = secure ? SSLSocketFactory.getDefault().createSocket(host, port) : new Socket(host, port);
        if (secure) {
            // The handshake, run on the first write, checks the certificate's names against the host.
            SSLParameters parameters = ((SSLSocket) this.socket).getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            ((SSLSocket) this.socket).setSSLParameters(parameters);
        }
        this.output = this.socket.getOutputStream();
        byte[] nonce = new byte[16];
        this.random.nextBytes(nonce);
        String key = Base64.encodeToString(nonce, Base64.NO_WRAP);
        String path = this.uri.getRawPath() == null || this.uri.getRawPath().isEmpty() ? "/" : this.uri.getRawPath();
        if (this.uri.getRawQuery() != null) {
            path = path + "?" + this.uri.getRawQuery();
        }
        String request = "GET " + path + " HTTP/1.1\r\n"
                + "Host: " + host + (this.uri.getPort() != -1 ? ":" + port : "") + "\r\n"
                + "Upgrade: websocket\r\n"
                + "Connection: Upgrade\r\n"
                + "Sec-WebSocket-Key: " + key + "\r\n"
                + "Sec-WebSocket-Version: 13\r\n\r\n";
        this.output.write(request.getBytes(StandardCharsets.US_ASCII));
        this.output.flush();
        InputStream input = this.socket.getInputStream();
        String status = readLine(input);
        if (status == null || !status.startsWith("HTTP/1.1 101")) {
            throw new IOException("handshake refused: " + status);
        }
        String accept = null;
        String line;
        while ((line = readLine(input)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Accept")) {
                accept = line.substring(colon + 1).trim();
            }
        }
        if (!expectedAccept(key).equals(accept)) {
            throw new IOException("handshake answered with a wrong key");
        }
    }

    private static String expectedAccept(String key) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((key + GUID).getBytes(StandardCharsets.US_ASCII));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String readLine(InputStream input) throws IOException {
        StringBuilder builder = new StringBuilder();
        int c;
        while ((c = input.read()) != -1) {
            if (c == '\n') {
                int length = builder.length();
                return length > 0 && builder.charAt(length - 1) == '\r' ? builder.substring(0, length - 1) : builder.toString();
            }
            builder.append((char) c);
        }
        return builder.length() > 0 ? builder.toString() : null;
    }

    private void readLoop(InputStream input) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (true) {
            int first = readByte(input);
            int second = readByte(input);
            boolean fin = (first & 0x80) != 0;
            int opcode = first & 0x0F;
            long length = second & 0x7F;
            if (length == 126) {
                length = (readByte(input) << 8) | readByte(input);
            } else if (length == 127) {
                length = 0;
                for (int i = 0; i < 8; i++) {
                    length = (length << 8) | readByte(input);
                }
            }
            byte[] mask = null;
            if ((second & 0x80) != 0) {
                mask = new byte[4];
                readFully(input, mask);
            }
            byte[] payload = new byte[(int) length];
            readFully(input, payload);
            if (mask != null) {
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i & 3];
                }
            }
            switch (opcode) {
                case 0x0:
                case 0x1:
                case 0x2:
                    message.write(payload);
                    if (fin) {
                        String text = new String(message.toByteArray(), StandardCharsets.UTF_8);
                        message.reset();
                        ThrottledUpdater.handler.post(() -> deliver(text));
                    }
                    break;
                case 0x8:
                    writeFrame(0x8, payload);
                    return;
                case 0x9:
                    writeFrame(0xA, payload);
                    break;
                default:
                    break;
            }
        }
    }

    private static int readByte(InputStream input) throws IOException {
        int b = input.read();
        if (b == -1) {
            throw new EOFException("socket closed");
        }
        return b;
    }

    private static void readFully(InputStream input, byte[] buffer) throws IOException {
        int offset = 0;
        while (offset < buffer.length) {
            int read = input.read(buffer, offset, buffer.length - offset);
            if (read == -1) {
                throw new EOFException("socket closed");
            }
            offset += read;
        }
    }

    private synchronized void writeFrame(int opcode, byte[] payload) throws IOException {
        if (this.output == null) {
            throw new IOException("not connected");
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream(payload.length + 14);
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(0x80 | payload.length);
        } else if (payload.length < 65536) {
            frame.write(0x80 | 126);
            frame.write(payload.length >> 8);
            frame.write(payload.length);
        } else {
            frame.write(0x80 | 127);
            for (int i = 7; i >= 0; i--) {
                frame.write((int) ((long) payload.length >> (8 * i)));
            }
        }
        byte[] mask = new byte[4];
        this.random.nextBytes(mask);
        frame.write(mask);
        for (int i = 0; i < payload.length; i++) {
            frame.write(payload[i] ^ mask[i & 3]);
        }
        this.output.write(frame.toByteArray());
        this.output.flush();
    }

    /** Sends the bytes as one text message. */
    public void send(byte[] bytes) throws IOException {
        writeFrame(0x1, bytes);
    }

    /** Sends a close frame and ends the socket. */
    public void close() {
        boolean wasReady = this.connection.ready;
        this.connection.ready = false;
        try {
            if (wasReady) {
                writeFrame(0x8, new byte[0]);
            }
        } catch (IOException e) {
            DeviceLog.error(this + " close: " + e, e);
        }
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (IOException e) {
            DeviceLog.error(this + " close: " + e, e);
        }
    }

    /** On the main thread: opens every wire of the stream now that the socket is up. */
    private void openWires() {
        String sessionTag = this.stream.domain.sessionTag;
        if (sessionTag == null || sessionTag.isEmpty()) {
            return;
        }
        for (Object wire : new ArrayList(this.stream.wires)) {
            ((Wire) wire).sendOpen(sessionTag);
        }
    }

    /** On the main thread: hands a received telegram to the wire it names. */
    private void deliver(String text) {
        JSONObject telegram;
        try {
            telegram = new JSONObject(text);
        } catch (Exception e) {
            DeviceLog.error(this + " bad telegram: " + text, e);
            return;
        }
        int wireId = telegram.optInt("wire", -1);
        for (Object item : new ArrayList(this.stream.wires)) {
            Wire wire = (Wire) item;
            if (wire.wireId == wireId) {
                wire.dispatch(new PayloadHolder(21, telegram));
                return;
            }
        }
        DeviceLog.info(this + " telegram for no open wire: " + wireId);
    }

    private void closed() {
        this.connection.ready = false;
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (IOException e) {
            DeviceLog.error(this + " close: " + e, e);
        }
        synchronized (this.stream) {
            if (this.stream.socket == this) {
                this.stream.socket = null;
            }
        }
        DeviceLog.info(this + " closed");
    }

    @Override
    public String toString() {
        return "SocketClient " + this.uri;
    }
}
