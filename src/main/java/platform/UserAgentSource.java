package platform;

/** The user agent sent with heartbeats. */
public interface UserAgentSource {
    String getUserAgent();
}
