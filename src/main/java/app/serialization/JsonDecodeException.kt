package app.serialization

import kotlinx.serialization.SerializationException

/**
 * JSON input that cannot be decoded; the message names the input [position] where it failed.
 */
class JsonDecodeException(message: String, position: Int) :
    SerializationException("Unexpected JSON token at offset $position: $message")
