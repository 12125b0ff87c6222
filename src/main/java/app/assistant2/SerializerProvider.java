/*
 * Hands out the single BrowserStateChatsSerializer instance as the KSerializer for
 * BrowserStateChats, so every call returns the same object.
 */
package app.assistant2;

public final class SerializerProvider {
    public SerializerProvider() {
    }

    public final kotlinx.serialization.KSerializer<BrowserStateChats> serializer() {
        BrowserStateChatsSerializer browserStateChatsSerializer = BrowserStateChatsSerializer.INSTANCE;

        return browserStateChatsSerializer;
    }
}
