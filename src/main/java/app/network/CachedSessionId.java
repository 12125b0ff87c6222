/*
 * Holds a session id string in a volatile field so threads see the latest value.
 */
package app.network;

public final class CachedSessionId {
    public volatile String value;
}
