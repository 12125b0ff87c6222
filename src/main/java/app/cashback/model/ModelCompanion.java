package app.cashback.model;

import app.model.KSerializer;

/**
 * Gives the serializer for the ledger type.
 */
public final class ModelCompanion {
    public final KSerializer serializer() {
        return CardApplicationLedgerSerializer.instance;
    }
}
