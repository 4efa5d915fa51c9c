/*
 * Base for one-shot HTTP requests whose subclasses supply execute. dispatch refuses a second start
 * while task is set, calls onStart, and then either posts the runnable to ThrottledUpdater.handler
 * or starts a new thread. run calls execute and turns any Throwable into onError plus a status of
 * -1; in every case it then clears task, disconnects and calls onFinished. handleResponse, called
 * from execute, reads the body. For 200 or 204 it hands the body to responseHandler, typed by
 * Content-Type; otherwise it hands the status to errorCallback.
 */
package app.cloud.network;

import android.net.TrafficStats;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.model.ThrottledUpdater;

import veldenia.ambi.util.UiUtils;

import app.log.DeviceLog;

import errors.ErrorLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class HttpRequest implements Runnable {
    /**
     * Non-null from dispatch until the finally block of run; it marks the request as running.
     */
    public Runnable task;
    public HttpURLConnection connection;

    public ResponseCallback responseHandler;
    public StatusListener errorCallback;
    public byte[] body;
    public String authorization;
    public String contentType;
    public final URL url;
    public String method;
    public String errorBody;
    public String token;
    public String session;

    static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    static final String HEADER_AUTHORIZATION = "Authorization";
    static final String HEADER_COOKIE = "Cookie";
    static final String HEADER_USER_AGENT = "User-Agent";
    static final String HEADER_CONTENT_TYPE = "Content-Type";
    static final String HEADER_TOKEN = "X-Veldenia-Token";

    public void onStart() {
    }

    public final void dispatch(Runnable runnable, boolean immediate) {
        if (this.task != null) {
            DeviceLog.info("request to " + this.url + " already running!");
            return;
        }
        // onStart runs on the calling thread before the work is queued, so a subclass can register
        // the request before execute can finish.
        onStart();
        this.task = runnable;
        if (immediate) {
            ThrottledUpdater.handler.post(runnable);
        } else {
            new Thread(this.task).start();
        }
    }

    @Override
    public final void run() {
        try {
            TrafficStats.setThreadStatsTag(1);
            execute();
        } catch (Throwable th) {
            onError();
            DeviceLog.error("failed to execute " + this.url + " with body " + UiUtils.toLogString(this.body), th);
            String obj = th.toString();
            this.errorBody = obj;
            StatusListener statusListener = this.errorCallback;
            if (statusListener != null) {
                statusListener.onStatus(obj, -1);
            }
        } finally {
            // task is cleared before onFinished, so onFinished can dispatch the request again.
            this.task = null;
            disconnect();
            onFinished();
        }
    }

    public abstract void execute() throws IOException;

    public void onError() {
    }

    public void onFinished() {
    }

    public HttpRequest(URL url) {
        this.url = url;
    }

    /**
     * Must run before the connection connects, because the factory is used when the socket opens.
     * It wraps the current factory in a TlsSocketFactory of mode 0, which limits sockets to
     * TLSv1.2. Plain HTTP connections are left as they are, and on a failure the existing factory
     * stays in place after the error is logged.
     */
    public final void enableTls() {
        if (this.connection instanceof HttpsURLConnection) {
            try {
                SSLSocketFactory sslSocketFactory = ((HttpsURLConnection) this.connection).getSSLSocketFactory();
                TlsSocketFactory factory = new TlsSocketFactory(sslSocketFactory, 0);
                ((HttpsURLConnection) this.connection).setSSLSocketFactory(factory);
            } catch (Exception e) {
                ErrorLog.logWithException("sslContext ", e, e);
            }
        }
    }

    public final void disconnect() {
        if (this.connection != null) {
            try {
                this.connection.disconnect();
            } catch (Throwable th) {
            }
            this.connection = null;
        }
    }

    public final void handleResponse(int code) throws IOException {
        InputStream errorStream;
        byte[] data;
        // Only 200 and 204 count as success; any other code, including other 2xx values, goes to
        // errorCallback.
        if (code == 200 || code == 204) {
            errorStream = this.connection.getInputStream();
        } else {
            errorStream = this.connection.getErrorStream();
        }
        data = UiUtils.readBytes(errorStream);
        if (code == 200 || code == 204) {
            String contentType = this.connection.getHeaderField(HEADER_CONTENT_TYPE);
            if (contentType != null && contentType.contains("application/json")) {
                try {
                    // An empty body parses as "{}", so a 204 declared as JSON yields an empty
                    // JSONObject.
                    String content = data.length > 0 ? new String(data, StandardCharsets.UTF_8) : "{}";
                    JSONTokener tokenizer = new JSONTokener(content);
                    if (this.responseHandler != null) {
                        this.responseHandler.onResult(code, tokenizer.nextValue());
                    }
                } catch (JSONException e) {
                    if (this.errorCallback != null) {
                        this.errorCallback.onStatus(e.toString(), code);
                    }
                }
            } else if (contentType != null && (contentType.contains("text/xml") || contentType.contains("text/plain"))) {
                if (this.responseHandler != null) {
                    this.responseHandler.onResult(code, new String(data, StandardCharsets.UTF_8));
                }
            } else if (this.responseHandler != null) {
                this.responseHandler.onResult(code, data);
            }
        } else {
            // An empty or missing error body leaves errorBody unchanged, so the callback may
            // receive null or an earlier value.
            if (data != null && data.length > 0) {
                this.errorBody = new String(data, 0, data.length, StandardCharsets.UTF_8);
            }
            if (this.errorCallback != null) {
                this.errorCallback.onStatus(this.errorBody, code);
            }
        }
    }

    /**
     * If UiUtils.EMPTY_BODY has zero length, CloudRequest.execute sends no body, since it writes
     * only when the length is above zero.
     */
    public final void setEmptyBody() {
        this.body = UiUtils.EMPTY_BODY;
        this.contentType = "application/json";
    }

    /**
     * contentType is set first, so a failed serialization still leaves the JSON type in place with
     * the previous body.
     */
    public final void setJsonBody(JSONObject obj) {
        this.contentType = "application/json";
        try {
            this.body = obj.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            ErrorLog.logWithException("setJsonBody failed with ", e, e);
        }
    }
}
