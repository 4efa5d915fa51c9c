package futures;

/**
 * Takes a freshly fetched token and gives the result that completes with it once it is stored.
 */
public interface TokenSource {
    ResultFuture onTokenRefresh(Object token);
}
