/*
 * Sends a request to the cloud service through a connector: it adds the session, user,
 * authorization and token headers, writes the body and passes the status code to the response
 * handling of its base class. While it runs, the request sits in the connector's pending list.
 * onStart adds it and onFinished removes it, both under that list's lock. A request built without
 * a connector is marked offline and leaves no pending entry or failure flag behind.
 */
package app.cloud.network;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.model.Domain;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.model.UserAccount;

public final class CloudRequest extends HttpRequest {
    public final CloudConnector connector;
    /**
     * True when no connector is given; a caller can also set it so that a failure does not raise
     * the connector's pendingClear flag.
     */
    public boolean offline;
    public String userId;

    @Override
    public final void onStart() {
        CloudConnector connector = this.connector;
        if (connector != null) {
            synchronized (connector.pendingRequests) {
                connector.pendingRequests.add(this);
            }
        }
    }

    @Override
    public final void execute() throws IOException {
        connection = (HttpURLConnection) this.url.openConnection();
        enableTls();
        connection.setRequestMethod(this.method);
        connection.setRequestProperty("Content-Type", this.contentType);
        // A session is sent twice, as its own header and as a JSESSIONID cookie.
        if (this.session != null) {
            connection.setRequestProperty("X-Veldenia-Session", this.session);
            connection.setRequestProperty(HttpRequest.HEADER_COOKIE, "JSESSIONID=" + this.session);
        }
        if (this.userId != null) {
            connection.setRequestProperty("X-Veldenia-User", this.userId);
        }
        if (this.authorization != null) {
            connection.setRequestProperty(HttpRequest.HEADER_AUTHORIZATION, this.authorization);
        }
        if (this.token != null) {
            connection.setRequestProperty(HttpRequest.HEADER_TOKEN, this.token);
        }
        // Asks the server not to compress the response.
        connection.setRequestProperty(HttpRequest.HEADER_ACCEPT_ENCODING, "identity");
        if (this.connector != null) {
            connection.setRequestProperty(HttpRequest.HEADER_USER_AGENT, this.connector.domain.casa.getUserAgent());
        }
        if (this.body != null && this.body.length > 0) {
            connection.setDoOutput(true);
            // Fixed-length mode streams the body without buffering it, so exactly body.length
            // bytes must be written before the response code is read.
            connection.setFixedLengthStreamingMode(this.body.length);
            OutputStream output = connection.getOutputStream();
            output.write(this.body);
            output.flush();
        }
        handleResponse(connection.getResponseCode());
    }

    @Override
    public final void onError() {
        if (this.connector != null && !this.offline) {
            this.connector.pendingClear = true;
        }
    }

    @Override
    public final void onFinished() {
        CloudConnector connector = this.connector;
        if (connector != null) {
            synchronized (connector.pendingRequests) {
                connector.pendingRequests.remove(this);
            }
        }
    }

    public CloudRequest(URL url, CloudConnector connector) {
        super(url);
        this.connector = connector;
        if (connector == null) {
            this.offline = true;
        }
    }

    /**
     * Besides storing the session, this copies the user's session value into userId when the
     * connector, its domain and the domain's user are all present; otherwise userId keeps its
     * earlier value.
     */
    public final void setSession(String session) {
        this.session = session;
        if (this.connector != null) {
            UserAccount account;
            Domain domain = this.connector.domain;
            if (domain == null) {
                account = null;
            } else {
                account = domain.user;
            }
            if (account != null) {
                this.userId = domain.user.session;
            }
        }
    }

    /**
     * With a connector, the request is posted to ThrottledUpdater.handler; without one it runs on
     * a new thread.
     */
    public final void start() {
        dispatch(this, this.connector != null);
    }
}
