/*
 * Sends one blocking HTTP request over HttpURLConnection with a header set chosen by mode. Mode 0
 * adds optional session and API-version headers. Any other mode sends content type, token and
 * fixed headers. Both modes write the optional body and hand the status code to handleResponse.
 */
package app.cloud.network;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApiHttpRequest extends HttpRequest {

    /**
     * 0 selects the session-header request, and any other value selects the token-header request.
     */
    public final int mode;
    /**
     * In mode 0 it is sent as X-Api-Version only when non-null.
     */
    public String apiVersion;

    public ApiHttpRequest(URL url, int i) {
        super(url);
        this.mode = i;
    }

    @Override
    public final void execute() throws IOException {
        switch (this.mode) {
            case 0:
                this.connection = (HttpURLConnection) this.url.openConnection();
                enableTls();
                this.connection.setRequestMethod(this.method);
                if (!(this.session == null)) {
                    this.connection.setRequestProperty("X-Veldenia-Session", this.session);
                }
                if (!(this.apiVersion == null)) {
                    this.connection.setRequestProperty("X-Api-Version", this.apiVersion);
                }
                // The body is written only when it is non-null and non-empty. A fixed-length
                // streaming mode sends a Content-Length, so the connection does not have to buffer
                // or chunk the body.
                if (!(this.body == null) && this.body.length > 0) {
                    this.connection.setDoOutput(true);
                    this.connection.setFixedLengthStreamingMode(this.body.length);
                    OutputStream outputStream = this.connection.getOutputStream();
                    outputStream.write(this.body);
                    outputStream.flush();
                }
                // getResponseCode sends the request if it has not been sent and blocks until the
                // status line arrives. Network failures surface here as IOException.
                handleResponse(this.connection.getResponseCode());
                return;
            default:
                this.connection = (HttpURLConnection) this.url.openConnection();
                enableTls();
                this.connection.setRequestMethod(this.method);
                this.connection.setRequestProperty("Content-Type", this.contentType);
                this.connection.setRequestProperty("X-Rigado-API-Token", this.token);
                this.connection.setRequestProperty("X-Rigado-API-Secret", this.apiVersion);
                // "identity" asks the server not to compress the reply, so the response is read as
                // raw bytes.
                this.connection.setRequestProperty("Accept-Encoding", "identity");
                if (!(this.body == null) && this.body.length > 0) {
                    this.connection.setDoOutput(true);
                    this.connection.setFixedLengthStreamingMode(this.body.length);
                    OutputStream outputStream2 = this.connection.getOutputStream();
                    outputStream2.write(this.body);
                    outputStream2.flush();
                }
                handleResponse(this.connection.getResponseCode());
                return;
        }
    }
}
