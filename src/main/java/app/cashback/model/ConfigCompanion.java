/*
 * Returns the serializer of PendingCardApplication, obtained through that class's Companion, not a
 * serializer for this class.
 */
package app.cashback.model;

import kotlinx.serialization.KSerializer;

public final class ConfigCompanion {
    public final KSerializer serializer() {
        return PendingCardApplication.Companion.serializer();
    }
}
