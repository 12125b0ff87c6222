package app.rpc;

import app.browser.data.IconLibrary;
import app.coroutines.CoroutineHost;

/**
 * Pairs a coroutine host with its own IconLibrary, created with 8.
 */
public final class RpcSession {
    public final CoroutineHost connection;
    public final IconLibrary pool;

    public RpcSession(CoroutineHost connection) {
        this.connection = connection;
        this.pool = new IconLibrary(8);
    }
}
