/*
 * Returns the kotlinx.serialization serializer for PromoQuoteDto from its companion.
 */
package session;

import kotlinx.serialization.KSerializer;

public final class ItemSerializerHolder {

    public final KSerializer serializer() {
        return PromoQuoteDto.Companion.serializer();
    }
}
