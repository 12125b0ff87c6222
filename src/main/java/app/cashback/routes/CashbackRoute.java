/*
 * Stateless serializable destination exposed as a single INSTANCE. serializer() unwraps a lazily
 * built serializer from ServiceFactory and caches it after the first call.
 */
package app.cashback.routes;

import app.browser.data.ServiceFactory;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

@Serializable
public final class CashbackRoute {
    public static final CashbackRoute INSTANCE = new CashbackRoute();
    /**
     * With PUBLICATION, concurrent first reads may each invoke the factory, yet all callers share
     * the first stored result.
     */
    public static final Object serializerLazy = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new ServiceFactory(7));

    @Override
    public final boolean equals(Object other) {
        // All instances are equal because the class carries no fields.
        return this == other || (other instanceof CashbackRoute);
    }

    @Override
    public final int hashCode() {
        return 1056994029;
    }

    public final KSerializer serializer() {
        return (KSerializer) ((Lazy) serializerLazy).getValue();
    }

    @Override
    public final String toString() {
        return "CashbackRoute";
    }
}
