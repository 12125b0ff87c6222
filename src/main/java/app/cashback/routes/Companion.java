package app.cashback.routes;

import kotlinx.serialization.KSerializer;

public final class Companion {
    /**
     * Always returns the same shared CashbackTasksRoute serializer instance.
     */
    public final KSerializer serializer() {
        return CashbackTasksRoute.Companion.serializer();
    }
}
