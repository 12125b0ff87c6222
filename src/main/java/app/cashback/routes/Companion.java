package app.cashback.routes;

import app.model.KSerializer;

public final class Companion {
    /**
     * Always returns the same shared CashbackTasksRouteSerializer instance.
     */
    public final KSerializer serializer() {
        return CashbackTasksRouteSerializer.instance;
    }
}
