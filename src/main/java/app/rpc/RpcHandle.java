package app.rpc;

import app.coroutines.CoroutineHost;

/**
 * Holds only the host connection and, unlike its siblings, creates no pool.
 */
public final class RpcHandle {
    public final CoroutineHost connection;

    public RpcHandle(CoroutineHost connection) {
        this.connection = connection;
    }
}
