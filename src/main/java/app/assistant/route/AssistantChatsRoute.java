/*
 * Stateless singleton route. INSTANCE is the shared object, and serializer() returns an
 * ObjectSerializer that is built lazily on the first call. equals treats every AssistantChatsRoute
 * as equal, which matches the constant hashCode.
 */
package app.assistant.route;

import kotlinx.serialization.internal.ObjectSerializer;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;

@Serializable
public final class AssistantChatsRoute {
    public static final AssistantChatsRoute INSTANCE = new AssistantChatsRoute();
    /**
     * PUBLICATION mode lets racing first callers each build a serializer, but only one value is
     * published and returned to all of them.
     */
    public static final Object serializerLazy = kotlin.LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION,
            () -> new ObjectSerializer<>("ru.misaria.android.feature.assistant.presentation.AssistantChatsRoute", INSTANCE));

    public final KSerializer serializer() {
        return (KSerializer) ((Lazy) serializerLazy).getValue();
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AssistantChatsRoute)) return false;
        return true;
    }

    public final int hashCode() {
        return 304783242;
    }

    public final String toString() {
        return "AssistantChatsRoute";
    }

}
