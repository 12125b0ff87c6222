package app.network;

import app.model.KSerializer;

public final class GenerationSerializers {
    /**
     * Always returns the shared ErrorDetailDtoSerializer instance.
     */
    public final KSerializer serializer() {
        return ErrorDetailDtoSerializer.INSTANCE;
    }
}
