/*
 * Stateless serializable destination with a single shared INSTANCE. The first serializer() call
 * builds its serializer through the ServiceFactory-backed lazy, and later calls reuse it.
 */
package app.cashback.routes;

import app.browser.data.ServiceFactory;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

@Serializable
public final class CashbackCardsRoute {
    public static final CashbackCardsRoute INSTANCE = new CashbackCardsRoute();
    /**
     * In PUBLICATION mode racing first readers may run the factory more than once, but every
     * reader sees the same stored serializer.
     */
    public static final Object serializerLazy = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new ServiceFactory(5));

    @Override
    public final boolean equals(Object other) {
        // Equality is by type alone, which stays consistent with the fixed hash.
        return this == other || (other instanceof CashbackCardsRoute);
    }

    @Override
    public final int hashCode() {
        return 1751910018;
    }

    public final KSerializer serializer() {
        return (KSerializer) ((Lazy) serializerLazy).getValue();
    }

    @Override
    public final String toString() {
        return "CashbackCardsRoute";
    }
}
