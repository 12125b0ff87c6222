/*
 * Exposes serializer(), returning the AssistantRouteSerializer singleton that AssistantRoute uses.
 */
package app.assistant.route;

import kotlinx.serialization.KSerializer;

public final class AssistantRouteCompanion {

    public final KSerializer serializer() {
        return AssistantRouteSerializer.INSTANCE;
    }
}
