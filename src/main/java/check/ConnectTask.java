package check;

import socket.SocketClient;
import veldenia.ambi.gateway.remote.CloudStream;

/**
 * The connect step of the cloud bridge, posted to the handler thread. Kind 13 opens the stream's
 * new socket, unless the stream has dropped or replaced it since the task was posted. retry
 * tells a reconnect from a first connect.
 */
public final class ConnectTask implements Runnable {
    public final int kind;
    public final CloudStream stream;
    public final SocketClient client;
    public final boolean retry;

    public ConnectTask(int kind, CloudStream stream, SocketClient client, boolean retry) {
        this.kind = kind;
        this.stream = stream;
        this.client = client;
        this.retry = retry;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 13:
            default:
                synchronized (this.stream) {
                    if (this.stream.socket != this.client) {
                        return;
                    }
                }
                this.client.connect();
                break;
        }
    }
}
