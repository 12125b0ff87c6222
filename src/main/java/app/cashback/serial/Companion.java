/*
 * Gives callers the single shared CashbackSerializer held in its static field.
 */
package app.cashback.serial;

import app.model.KSerializer;

public final class Companion {
    public final KSerializer serializer() {
        return CashbackSerializer.instance;
    }
}
