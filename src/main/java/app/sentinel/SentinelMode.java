/*
 * Two-constant SentinelHandler enum whose handle does nothing for either constant.
 */
package app.sentinel;

import app.handler.SentinelHandler;

public enum SentinelMode implements SentinelHandler {
    INSTANCE,
    NEVER;

    @Override // app.handler.SentinelHandler
    public final void handle() {
    }
}
