package app.rpc;

import app.browser.data.IconLibrary;
import app.coroutines.CoroutineHost;

/**
 * Same shape as RpcSession, but its IconLibrary is created with 10.
 */
public final class RpcStream {
    public final CoroutineHost connection;
    public final IconLibrary pool;

    public RpcStream(CoroutineHost connection) {
        this.connection = connection;
        this.pool = new IconLibrary(10);
    }
}
