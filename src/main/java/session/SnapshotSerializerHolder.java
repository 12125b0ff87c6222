package session;

/**
 * Gives the serializer for the account DTO.
 */
public final class SnapshotSerializerHolder {

    public final mc.a_2 serializer() {
        return AccountDtoSerializer.INSTANCE;
    }
}
