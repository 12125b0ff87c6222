/*
 * Stateless serializable destination with one shared INSTANCE. Its serializer is built lazily by
 * the given ServiceFactory on the first serializer() call and then reused.
 */
package app.cashback.routes;

import app.browser.data.ServiceFactory;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

@Serializable
public final class CashbackAccountsRoute {
    public static final CashbackAccountsRoute INSTANCE = new CashbackAccountsRoute();
    /**
     * PUBLICATION mode lets concurrent first callers each run the factory, but all of them get the
     * one value that was published first.
     */
    public static final Object serializerLazy = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new ServiceFactory(4));

    @Override
    public final boolean equals(Object other) {
        // Any instance counts as equal, which fits the constant hashCode because the type holds no
        // state.
        return this == other || (other instanceof CashbackAccountsRoute);
    }

    @Override
    public final int hashCode() {
        return 864969383;
    }

    public final KSerializer serializer() {
        return (KSerializer) ((Lazy) serializerLazy).getValue();
    }

    @Override
    public final String toString() {
        return "CashbackAccountsRoute";
    }
}
