package app.cashback.routes;

import app.browser.data.ServiceFactory;
import app.model.KSerializer;
import app.model.Serializable;
import base.Lazy;
import base.LazyMode;
import support.StringResources;

@Serializable
public final class CashbackAccountsRoute {
    public static final CashbackAccountsRoute INSTANCE = new CashbackAccountsRoute();
    /**
     * The serializer is built lazily on first use through ServiceFactory case 4, in PUBLICATION
     * mode.
     */
    public static final Object serializerLazy = StringResources.lazy(LazyMode.PUBLICATION, new ServiceFactory(4));

    @Override
    public final boolean equals(Object other) {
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
