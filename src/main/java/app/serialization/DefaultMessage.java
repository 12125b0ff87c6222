/*
 * Provides one shared default message instance whose field b is set to a new GrowableDeque once,
 * in the static initializer.
 */
package app.serialization;

import deque.GrowableDeque;

public final class DefaultMessage extends androidx.datastore.preferences.protobuf.k_2 {
    public static final DefaultMessage INSTANCE;

    static {
        DefaultMessage message = new DefaultMessage();
        message.b = new GrowableDeque();
        INSTANCE = message;
    }
}
