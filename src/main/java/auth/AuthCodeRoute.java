/*
 * A serializable route object with no data. Equality depends only on type: the class has an
 * implicit public constructor, so any two instances are equal, and all of them share one constant
 * hash. The serializer is built lazily on the first serializer() call. In PUBLICATION mode, racing
 * threads may each build one, but every caller gets the first value stored.
 */
package auth;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.ObjectSerializer;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import java.lang.annotation.Annotation;

@Serializable
public final class AuthCodeRoute {

    public static final AuthCodeRoute INSTANCE = new AuthCodeRoute();

    public static final Object $cachedSerializer$delegate =
            LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, () -> new ObjectSerializer<>("ru.misaria.android.feature.auth.presentation.AuthCodeRoute", INSTANCE, new Annotation[0]));

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AuthCodeRoute)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 819615204;
    }

    public KSerializer serializer() {
        return (KSerializer) ((Lazy) $cachedSerializer$delegate).getValue();
    }

    @Override
    public String toString() {
        return "AuthCodeRoute";
    }
}
