/*
 * Hands out the assistant chats route singleton's serializer by delegating to it.
 */
package app.assistant.route;

import kotlinx.serialization.KSerializer;

public final class AssistantChatsCompanion {

    public final KSerializer serializer() {
        return AssistantChatsRoute.INSTANCE.serializer();
    }
}
