/*
 * Maps the legacy browser state file onto a holder of its chat list, using a hand-written
 * serializer that knows only one element, "chats". Decoding walks element indices until
 * DECODE_DONE and keeps the empty default when the key is absent. Encoding always writes the list,
 * even when it is empty.
 */
package app.assistant2

import assistant.Chat
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

/** The chats part of the legacy browser state file; everything else in it is ignored. */
@Serializable(with = BrowserStateChatsSerializer::class)
class BrowserStateChats(val chats: List<Chat> = emptyList())

/** Reads and writes only the "chats" list; an absent list reads as empty. */
object BrowserStateChatsSerializer : KSerializer<BrowserStateChats> {
    private val chatsSerializer = ListSerializer(Chat.serializer())

    /**
     * The serial name and the one optional element fix the expected shape; index 0 in the methods
     * below is this "chats" element.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("app.assistant2.BrowserStateChats") {
        element("chats", chatsSerializer.descriptor, isOptional = true)
    }

    override fun deserialize(decoder: Decoder): BrowserStateChats = decoder.decodeStructure(descriptor) {
        var chats = emptyList<Chat>()
        while (true) {
            when (val index = decodeElementIndex(descriptor)) {
                0 -> chats = decodeSerializableElement(descriptor, 0, chatsSerializer, chats)
                // error() throws IllegalStateException for any index other than 0 and DECODE_DONE;
                // keys outside the descriptor are left to the decoder's own handling.
                CompositeDecoder.DECODE_DONE -> break
                else -> error("Unexpected index $index")
            }
        }
        BrowserStateChats(chats)
    }

    override fun serialize(encoder: Encoder, value: BrowserStateChats) = encoder.encodeStructure(descriptor) {
        encodeSerializableElement(descriptor, 0, chatsSerializer, value.chats)
    }
}
