/*
 * Returns the serializer of CardApplicationLedger, obtained through that class's Companion.
 */
package app.cashback.model;

import kotlinx.serialization.KSerializer;

public final class ModelCompanion {
    public final KSerializer serializer() {
        return CardApplicationLedger.Companion.serializer();
    }
}
