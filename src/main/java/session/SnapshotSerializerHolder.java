package session;

import kotlinx.serialization.KSerializer;

/**
 * Gives the serializer for the account DTO.
 */
public final class SnapshotSerializerHolder {

    public final KSerializer serializer() {
        return AccountDto.Companion.serializer();
    }
}
