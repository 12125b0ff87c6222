/*
 * Returns the kotlinx.serialization serializer for EmailChallengeDto from its companion.
 */
package session;

import kotlinx.serialization.KSerializer;

public final class PageSerializerHolder {

    public final KSerializer serializer() {
        return EmailChallengeDto.Companion.serializer();
    }
}
