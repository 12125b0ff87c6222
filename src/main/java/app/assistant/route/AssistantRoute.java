/*
 * Route carrying two flags, with value-based equals, hashCode and toString. The four-argument
 * constructor serves deserialization: seen is a bitmask of decoded fields. Bit 1 (fromPage) must
 * be set, and bit 2 (fromResume) falls back to false when it is clear. The two-flag constructor
 * sets both flags directly.
 */
package app.assistant.route;

import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class AssistantRoute {

    public static final AssistantRouteCompanion Companion = new AssistantRouteCompanion();

    public final boolean fromPage;
    public final boolean fromResume;

    public AssistantRoute(int seen, boolean fromPage, boolean fromResume) {
        // Example: seen = 2 leaves bit 1 clear, so the missing-field exception is raised against
        // AssistantRouteSerializer's descriptor.
        if (1 != (seen & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, AssistantRouteSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.fromPage = fromPage;
        if ((seen & 2) == 0) {
            this.fromResume = false;
        } else {
            this.fromResume = fromResume;
        }
    }

    public AssistantRoute(boolean fromPage, boolean fromResume) {
        this.fromPage = fromPage;
        this.fromResume = fromResume;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AssistantRoute)) {
            return false;
        }
        AssistantRoute assistantRoute = (AssistantRoute) obj;
        return this.fromPage == assistantRoute.fromPage &&
                this.fromResume == assistantRoute.fromResume;
    }

    public final int hashCode() {
        // Example: fromPage true and fromResume false gives 1231 * 31 + 1237 = 39398.
        return Boolean.hashCode(this.fromResume) + (Boolean.hashCode(this.fromPage) * 31);
    }

    public final String toString() {
        return "AssistantRoute(fromPage=" + this.fromPage + ", fromResume=" + this.fromResume + ")";
    }

}
