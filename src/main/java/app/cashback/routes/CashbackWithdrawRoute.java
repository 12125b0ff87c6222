package app.cashback.routes;

import app.browser.data.ServiceFactory;
import app.model.KSerializer;
import app.model.Serializable;
import base.Lazy;
import base.LazyMode;
import support.StringResources;

@Serializable
public final class CashbackWithdrawRoute {
    public static final CashbackWithdrawRoute INSTANCE = new CashbackWithdrawRoute();
    /**
     * The serializer is built lazily on first use through ServiceFactory case 8, in PUBLICATION
     * mode.
     */
    public static final Object serializerLazy = StringResources.lazy(LazyMode.PUBLICATION, new ServiceFactory(8));

    @Override
    public final boolean equals(Object other) {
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
