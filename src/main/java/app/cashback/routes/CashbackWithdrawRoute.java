/*
 * Stateless serializable destination shared as one INSTANCE. Its serializer is produced by the
 * ServiceFactory inside a lazy on the first serializer() call and reused from then on.
 */
package app.cashback.routes;

import app.browser.data.ServiceFactory;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

@Serializable
public final class CashbackWithdrawRoute {
    public static final CashbackWithdrawRoute INSTANCE = new CashbackWithdrawRoute();
    /**
     * PUBLICATION mode tolerates the factory running twice under a race, and every caller still
     * receives the single published value.
     */
    public static final Object serializerLazy = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new ServiceFactory(8));

    @Override
    public final boolean equals(Object other) {
        // Equality depends only on the type, which is consistent with the constant hash.
        return this == other || (other instanceof CashbackWithdrawRoute);
    }

    @Override
    public final int hashCode() {
        return -153163261;
    }

    public final KSerializer serializer() {
        return (KSerializer) ((Lazy) serializerLazy).getValue();
    }

    @Override
    public final String toString() {
        return "CashbackWithdrawRoute";
    }
}
