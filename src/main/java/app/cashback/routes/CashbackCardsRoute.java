package app.cashback.routes;

import app.browser.data.ServiceFactory;
import app.model.KSerializer;
import app.model.Serializable;
import base.Lazy;
import base.LazyMode;
import support.StringResources;

@Serializable
public final class CashbackCardsRoute {
    public static final CashbackCardsRoute INSTANCE = new CashbackCardsRoute();
    /**
     * The serializer is built lazily on first use through ServiceFactory case 5, in PUBLICATION
     * mode.
     */
    public static final Object serializerLazy = StringResources.lazy(LazyMode.PUBLICATION, new ServiceFactory(5));

    @Override
    public final boolean equals(Object other) {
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
