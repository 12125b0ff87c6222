package app.cashback.routes;

import app.browser.data.ServiceFactory;
import app.model.KSerializer;
import app.model.Serializable;
import base.Lazy;
import base.LazyMode;
import support.StringResources;

@Serializable
public final class CashbackHistoryRoute {
    public static final CashbackHistoryRoute INSTANCE = new CashbackHistoryRoute();
    /**
     * The serializer is built lazily on first use through ServiceFactory case 6, in PUBLICATION
     * mode.
     */
    public static final Object serializerLazy = StringResources.lazy(LazyMode.PUBLICATION, new ServiceFactory(6));

    @Override
    public final boolean equals(Object other) {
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
