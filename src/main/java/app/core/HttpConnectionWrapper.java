/*
 * Wraps an HttpURLConnection so that a failed response can be turned into a readable message.
 * close disconnects, which lets the wrapper sit in try-with-resources.
 */
package app.core;

import app.log.DeviceLog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public final class HttpConnectionWrapper implements Closeable {
    public final HttpURLConnection connection;

    public HttpConnectionWrapper(HttpURLConnection connection) {
        this.connection = connection;
    }

    /**
     * Returns null for a 2xx response, otherwise a message with the response code and the error body.
     */
    public final String getError() {
        // A response code that cannot be read counts as a failure. The code is then read again
        // below, which may end in the IOException path.
        Boolean isSuccessful = false;
        try {
            // Integer division groups codes by hundreds: 204/100 is 2, a success, while 304/100 is
            // 3, a failure.
            isSuccessful = Boolean.valueOf((connection.getResponseCode() / 100) == 2);
        } catch (IOException ignored) {
        }
        if (!isSuccessful) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("Unable to fetch ")
                        .append(connection.getURL())
                        .append(". Failed with ")
                        .append(connection.getResponseCode())
                        .append("\n");
                InputStream errorStream = connection.getErrorStream();
                // With no error body, only the first line with the URL and code is returned.
                if (errorStream == null) {
                    return sb.toString();
                }
                // Each body line is followed by a newline. The reader is closed whatever happens,
                // and errors from closing it are ignored.
                BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream));
                StringBuilder error = new StringBuilder();
                try {
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        error.append(line);
                        error.append('\n');
                    }
                } finally {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
                return sb.append(error.toString()).toString();
            } catch (IOException e) {
                // When building the message fails, a warning is logged and the exception's own
                // message is returned instead.
                DeviceLog.warn("get error failed " + e);
                return e.getMessage();
            }
        }
        return null;
    }

    @Override
    public final void close() {
        connection.disconnect();
    }
}
