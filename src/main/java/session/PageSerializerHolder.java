package session;

/**
 * Gives the serializer for the email challenge DTO.
 */
public final class PageSerializerHolder {

    public final mc.a_2 serializer() {
        return EmailChallengeDtoSerializer.INSTANCE;
    }
}
