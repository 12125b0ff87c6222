/*
 * Stateless serializable destination with one shared INSTANCE. Its serializer comes from a lazily
 * evaluated ServiceFactory, created on the first serializer() call and cached afterwards.
 */
package app.cashback.routes;

import app.browser.data.ServiceFactory;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

@Serializable
public final class CashbackHistoryRoute {
    public static final CashbackHistoryRoute INSTANCE = new CashbackHistoryRoute();
    /**
     * PUBLICATION mode may run the factory more than once under contention, but only the first
     * published result is kept and returned to everyone.
     */
    public static final Object serializerLazy = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new ServiceFactory(6));

    @Override
    public final boolean equals(Object other) {
        // Any instance equals any other, which matches the constant hashCode below.
        return this == other || (other instanceof CashbackHistoryRoute);
    }

    @Override
    public final int hashCode() {
        return 269916401;
    }

    public final KSerializer serializer() {
        return (KSerializer) ((Lazy) serializerLazy).getValue();
    }

    @Override
    public final String toString() {
        return "CashbackHistoryRoute";
    }
}
