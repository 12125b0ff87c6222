/*
 * Exposes serializer(), returning the ProductComparisonRouteSerializer singleton instance.
 */
package app.assistant.route;

import kotlinx.serialization.KSerializer;

public final class AssistantLocalCompanion {

    public final KSerializer serializer() {
        return ProductComparisonRouteSerializer.INSTANCE;
    }
}
