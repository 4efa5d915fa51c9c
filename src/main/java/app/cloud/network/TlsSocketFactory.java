/*
 * SSL socket factory that wraps another factory and restricts the protocols of the sockets it
 * creates. The connecting createSocket methods ask the delegate for a socket, cast it to SSLSocket
 * and set its enabled protocols according to mode before returning it. Cipher suites come
 * unchanged from the delegate. HttpRequest.enableTls installs it with mode 0 around a connection's
 * existing factory.
 */
package app.cloud.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import app.log.DeviceLog;

public final class TlsSocketFactory extends SSLSocketFactory {
    // 0 restricts sockets to TLSv1.2, any other value also enables older protocols
    public final int mode;
    /**
     * Creates the real sockets and supplies the cipher suite lists; the wrapper changes only the
     * enabled protocols.
     */
    public final SSLSocketFactory delegate;

    /**
     * Replaces the socket's enabled list with TLSv1.2 alone; setEnabledProtocols throws
     * IllegalArgumentException if the socket does not support it. With debug logging on, each
     * protocol left enabled is logged.
     */
    public static void enableTls12(SSLSocket socket) {
        socket.setEnabledProtocols(new String[]{"TLSv1.2"});
        if (DeviceLog.debugEnabled) {
            String[] res = socket.getEnabledProtocols();
            for (String debug : res) {
                DeviceLog.debug("enabled " + debug);
            }
        }
    }

    /**
     * Unlike enableTls12, this logs nothing.
     */
    public static void enableLegacyTls(SSLSocket socket) {
        socket.setEnabledProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        // Both branches return the delegate's list, so mode has no effect on cipher suites.
        switch (mode) {
            case 0: {
                return delegate.getDefaultCipherSuites();
            }
            default: {
                return delegate.getDefaultCipherSuites();
            }
        }
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        switch (mode) {
            case 0: {
                return delegate.getSupportedCipherSuites();
            }
            default: {
                return delegate.getSupportedCipherSuites();
            }
        }
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        switch (mode) {
            case 0: {
                // The cast requires the delegate to return an SSLSocket; any other socket type
                // throws ClassCastException.
                SSLSocket socket1 = (SSLSocket) delegate.createSocket(socket, host, port, autoClose);
                enableTls12(socket1);
                return socket1;
            }
            default: {
                SSLSocket socket1 = (SSLSocket) delegate.createSocket(socket, host, port, autoClose);
                enableLegacyTls(socket1);
                return socket1;
            }
        }
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        switch (mode) {
            case 0: {
                SSLSocket socket = (SSLSocket) delegate.createSocket(host, port);
                enableTls12(socket);
                return socket;
            }
            default: {
                SSLSocket socket = (SSLSocket) delegate.createSocket(host, port);
                enableLegacyTls(socket);
                return socket;
            }
        }
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localhost, int localPort) throws IOException {
        switch (mode) {
            case 0: {
                SSLSocket socket = (SSLSocket) delegate.createSocket(host, port, localhost, localPort);
                enableTls12(socket);
                return socket;
            }
            default: {
                SSLSocket socket = (SSLSocket) delegate.createSocket(host, port, localhost, localPort);
                enableLegacyTls(socket);
                return socket;
            }
        }
    }

    @Override
    public final Socket createSocket(InetAddress host, int port) throws IOException {
        switch (mode) {
            case 0: {
                SSLSocket socket = (SSLSocket) delegate.createSocket(host, port);
                enableTls12(socket);
                return socket;
            }
            default: {
                SSLSocket socket = (SSLSocket) delegate.createSocket(host, port);
                enableLegacyTls(socket);
                return socket;
            }
        }
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        switch (mode) {
            case 0: {
                SSLSocket socket = (SSLSocket) delegate.createSocket(address, port, localAddress, localPort);
                enableTls12(socket);
                return socket;
            }
            default: {
                SSLSocket socket = (SSLSocket) delegate.createSocket(address, port, localAddress, localPort);
                enableLegacyTls(socket);
                return socket;
            }
        }
    }

    @Override
    public Socket createSocket() throws IOException {
        // Only mode 1 creates an unconnected socket through the delegate. Mode 0 and every other
        // value fall back to the base class, whose standard SocketFactory implementation throws
        // SocketException for unconnected sockets.
        switch (mode) {
            case 1: {
                SSLSocket socket = (SSLSocket) delegate.createSocket();
                enableLegacyTls(socket);
                return socket;
            }
            default: {
                return super.createSocket();
            }
        }
    }

    /**
     * The delegate is stored as given and must not be null, since the connecting methods call it
     * without a check.
     */
    public TlsSocketFactory(SSLSocketFactory factory, int mode) {
        this.mode = mode;
        this.delegate = factory;
    }
}
