/*
 * Returns the one shared OnboardingSerializer instance on every call.
 */
package app.browser.data;

import kotlinx.serialization.KSerializer;

public final class OnboardingSerializerAccess {
    public final KSerializer serializer() {
        return OnboardingSerializer.INSTANCE;
    }
}
