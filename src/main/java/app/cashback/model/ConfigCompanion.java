package app.cashback.model;

import app.model.KSerializer;

/**
 * Gives the serializer for the pending application type.
 */
public final class ConfigCompanion {
    public final KSerializer serializer() {
        return PendingCardApplicationSerializer.instance;
    }
}
