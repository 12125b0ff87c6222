/*
 * Returns the kotlinx serializer for ErrorEnvelope by delegating to its companion.
 */
package app.network;

import kotlinx.serialization.KSerializer;

public final class ErrorEnvelopeCompanion {
    public final KSerializer serializer() {
        return ErrorEnvelope.Companion.serializer();
    }
}
