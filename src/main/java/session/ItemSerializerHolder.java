package session;

/**
 * Gives the serializer for the promo quote DTO.
 */
public final class ItemSerializerHolder {

    public final mc.a_2 serializer() {
        return PromoQuoteDtoSerializer.INSTANCE;
    }
}
