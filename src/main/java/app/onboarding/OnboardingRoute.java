/*
 * A singleton route object with value semantics: every OnboardingRoute equals every other one,
 * hashes to one constant and prints its name.
 */
package app.onboarding;

import java.lang.annotation.Annotation;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.ObjectSerializer;

@Serializable
public final class OnboardingRoute {
    public static final OnboardingRoute INSTANCE = new OnboardingRoute();
    /**
     * The serializer is built on first use; PUBLICATION mode lets racing threads each build one,
     * but every caller gets the first one stored.
     */
    public static final Object cachedSerializer = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, () -> new ObjectSerializer<>("ru.misaria.android.feature.onboarding.presentation.OnboardingRoute", INSTANCE, new Annotation[0]));

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Any OnboardingRoute counts as equal, even a second instance.
        if (!(other instanceof OnboardingRoute)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is constant, which matches equals treating all instances alike.
        return 68190507;
    }

    public final KSerializer serializer() {
        return (KSerializer) ((Lazy) cachedSerializer).getValue();
    }

    @Override
    public final String toString() {
        return "OnboardingRoute";
    }
}
