/*
 * Returns the kotlinx serializer for ErrorDetailDto by delegating to its companion.
 */
package app.network;

import kotlinx.serialization.KSerializer;

public final class GenerationSerializers {
    public final KSerializer serializer() {
        return ErrorDetailDto.Companion.serializer();
    }
}
