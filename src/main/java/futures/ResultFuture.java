package futures;

import java.util.concurrent.CompletableFuture;

/** The result of work that completes now or later, on another thread. */
public final class ResultFuture extends CompletableFuture<Object> {
}
