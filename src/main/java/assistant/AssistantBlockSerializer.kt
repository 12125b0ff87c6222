/*
 * Converts AssistantBlock to and from kotlinx.serialization formats by walking a 17-element
 * descriptor whose indexes follow the constructor's parameter order. serialize writes kind
 * unconditionally and writes each other field only when it differs from its default or when the
 * format asks for defaults. deserialize starts every local from those same defaults, fills in
 * whichever indexes the decoder reports, and then rebuilds the object. Both read the three list
 * serializers from AssistantBlock.childSerializers, and childSerializers() reports the same
 * per-index serializers, so a new field has to go in at the same index in every one of these
 * places.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package assistant

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
public object AssistantBlockSerializer : GeneratedSerializer<AssistantBlock> {
    /**
     * The order of the elements here sets the index each field uses in serialize, deserialize and
     * childSerializers. Only kind is added with optional = false, so input without kind is treated
     * as missing a required field, while the other 16 may be absent.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("ru.misaria.android.feature.assistant.domain.model.AssistantBlock", this, 17)
        .apply {
            addElement("kind", false)
            addElement("key", true)
            addElement("title", true)
            addElement("text", true)
            addElement("status", true)
            addElement("lines", true)
            addElement("products", true)
            addElement("options", true)
            addElement("url", true)
            addElement("action", true)
            addElement("source", true)
            addElement("toolName", true)
            addElement("activityKind", true)
            addElement("target", true)
            addElement("resultCount", true)
            addElement("detail", true)
            addElement("noticeCode", true)
        }

    /**
     * All element writes happen between beginStructure and endStructure on one structure encoder,
     * in index order.
     */
    override fun serialize(encoder: Encoder, value: AssistantBlock) {
        val descriptor = descriptor
        val structureEncoder = encoder.beginStructure(descriptor)
        val childSerializers = AssistantBlock.childSerializers
        
        structureEncoder.encodeStringElement(descriptor, 0, value.kind)
        // Every optional field follows this rule: it is skipped when it equals its default unless
        // shouldEncodeElementDefault asks for defaults. For example, key = "" is left out by a
        // format that drops defaults, while key = "a" is written either way.
        if (structureEncoder.shouldEncodeElementDefault(descriptor, 1) || value.key != "") {
            structureEncoder.encodeStringElement(descriptor, 1, value.key)
        }
        if (structureEncoder.shouldEncodeElementDefault(descriptor, 2) || value.title != "") {
            structureEncoder.encodeStringElement(descriptor, 2, value.title)
        }
        if (structureEncoder.shouldEncodeElementDefault(descriptor, 3) || value.text != "") {
            structureEncoder.encodeStringElement(descriptor, 3, value.text)
        }
        if (structureEncoder.shouldEncodeElementDefault(descriptor, 4) || value.status != "") {
            structureEncoder.encodeStringElement(descriptor, 4, value.status)
        }
        // Comparing with emptyList uses list equality, so any empty list counts as the default.
        // The lazy serializer at index 5 is first created only when a list actually has to be
        // written.
        if (structureEncoder.shouldEncodeElementDefault(descriptor, 5) || value.lines != emptyList<Any>()) {
            @Suppress("UNCHECKED_CAST")
            val childObject = childSerializers[5]!!.value as KSerializer<Any>
            structureEncoder.encodeSerializableElement(descriptor, 5, childObject, value.lines)
        }
        if (structureEncoder.shouldEncodeElementDefault(descriptor, 6) || value.products != emptyList<Any>()) {
            @Suppress("UNCHECKED_CAST")
            val childObject = childSerializers[6]!!.value as KSerializer<Any>
            structureEncoder.encodeSerializableElement(descriptor, 6, childObject, value.products)
        }
        if (structureEncoder.shouldEncodeElementDefault(descriptor, 7) || value.options != emptyList<Any>()) {
            @Suppress("UNCHECKED_CAST")
            val childObject = childSerializers[7]!!.value as KSerializer<Any>
            structureEncoder.encodeSerializableElement(descriptor, 7, childObject, value.options)
        }
        // Nullable fields default to null and are written with encodeNullableSerializableElement,
        // which writes an explicit null when the format asks for defaults and the value is null.
        if (structureEncoder.shouldEncodeElementDefault(descriptor, 8) || value.url != null) {
            structureEncoder.encodeNullableSerializableElement(descriptor, 8, String.serializer(), value.url)
        }
        if (structureEncoder.shouldEncodeElementDefault(descriptor, 9) || value.action != null) {
            structureEncoder.encodeNullableSerializableElement(descriptor, 9, String.serializer(), value.action)
        }
        // source is a non-null String with "" as its default, so it uses encodeStringElement,
        // unlike the nullable fields around it.
        if (structureEncoder.shouldEncodeElementDefault(descriptor, 10) || value.source != "") {
            structureEncoder.encodeStringElement(descriptor, 10, value.source)
        }
        if (structureEncoder.shouldEncodeElementDefault(descriptor, 11) || value.toolName != null) {
            structureEncoder.encodeNullableSerializableElement(descriptor, 11, String.serializer(), value.toolName)
        }
        if (structureEncoder.shouldEncodeElementDefault(descriptor, 12) || value.activityKind != null) {
            structureEncoder.encodeNullableSerializableElement(descriptor, 12, String.serializer(), value.activityKind)
        }
        if (structureEncoder.shouldEncodeElementDefault(descriptor, 13) || value.target != null) {
            structureEncoder.encodeNullableSerializableElement(descriptor, 13, String.serializer(), value.target)
        }
        if (structureEncoder.shouldEncodeElementDefault(descriptor, 14) || value.resultCount != null) {
            structureEncoder.encodeNullableSerializableElement(descriptor, 14, Int.serializer(), value.resultCount)
        }
        if (structureEncoder.shouldEncodeElementDefault(descriptor, 15) || value.detail != null) {
            structureEncoder.encodeNullableSerializableElement(descriptor, 15, String.serializer(), value.detail)
        }
        if (structureEncoder.shouldEncodeElementDefault(descriptor, 16) || value.noticeCode != null) {
            structureEncoder.encodeNullableSerializableElement(descriptor, 16, String.serializer(), value.noticeCode)
        }
        
        structureEncoder.endStructure(descriptor)
    }

    /**
     * Reads elements in whatever order the decoder reports them, so fields may be absent or out of
     * order. A repeated string index simply overwrites the earlier value.
     */
    override fun deserialize(decoder: Decoder): AssistantBlock {
        val descriptor = descriptor
        val structureDecoder = decoder.beginStructure(descriptor)
        val childSerializers = AssistantBlock.childSerializers
        
        // kind starts as null instead of a default so that its absence can be detected after the
        // loop. Every other local starts at the constructor's default, which is the value an
        // absent field ends up with.
        var kind: String? = null
        var key = ""
        var title = ""
        var text = ""
        var status = ""
        var lines: List<AssistantLine> = emptyList()
        var products: List<AssistantProduct> = emptyList()
        var options: List<String> = emptyList()
        var url: String? = null
        var action: String? = null
        var source = ""
        var toolName: String? = null
        var activityKind: String? = null
        var target: String? = null
        var resultCount: Int? = null
        var detail: String? = null
        var noticeCode: String? = null
        
        while (true) {
            // decodeElementIndex gives the index of the next element present, or -1 once the
            // structure ends. Any index outside 0..16 throws UnknownFieldException.
            when (val fieldIndex = structureDecoder.decodeElementIndex(descriptor)) {
                -1 -> break
                0 -> kind = structureDecoder.decodeStringElement(descriptor, 0)
                1 -> key = structureDecoder.decodeStringElement(descriptor, 1)
                2 -> title = structureDecoder.decodeStringElement(descriptor, 2)
                3 -> text = structureDecoder.decodeStringElement(descriptor, 3)
                4 -> status = structureDecoder.decodeStringElement(descriptor, 4)
                5 -> {
                    @Suppress("UNCHECKED_CAST")
                    val childObject = childSerializers[5]!!.value as KSerializer<Any>
                    // The list held so far is passed to the decoder as the previous value. The
                    // unchecked cast back to List<AssistantLine> depends on the serializer at
                    // index 5 producing that type.
                    lines = structureDecoder.decodeSerializableElement(descriptor, 5, childObject, lines) as List<AssistantLine>
                }
                6 -> {
                    @Suppress("UNCHECKED_CAST")
                    val childObject = childSerializers[6]!!.value as KSerializer<Any>
                    products = structureDecoder.decodeSerializableElement(descriptor, 6, childObject, products) as List<AssistantProduct>
                }
                7 -> {
                    @Suppress("UNCHECKED_CAST")
                    val childObject = childSerializers[7]!!.value as KSerializer<Any>
                    options = structureDecoder.decodeSerializableElement(descriptor, 7, childObject, options) as List<String>
                }
                8 -> url = structureDecoder.decodeNullableSerializableElement(descriptor, 8, String.serializer(), url) as String?
                9 -> action = structureDecoder.decodeNullableSerializableElement(descriptor, 9, String.serializer(), action) as String?
                10 -> source = structureDecoder.decodeStringElement(descriptor, 10)
                11 -> toolName = structureDecoder.decodeNullableSerializableElement(descriptor, 11, String.serializer(), toolName) as String?
                12 -> activityKind = structureDecoder.decodeNullableSerializableElement(descriptor, 12, String.serializer(), activityKind) as String?
                13 -> target = structureDecoder.decodeNullableSerializableElement(descriptor, 13, String.serializer(), target) as String?
                14 -> resultCount = structureDecoder.decodeNullableSerializableElement(descriptor, 14, Int.serializer(), resultCount) as Int?
                15 -> detail = structureDecoder.decodeNullableSerializableElement(descriptor, 15, String.serializer(), detail) as String?
                16 -> noticeCode = structureDecoder.decodeNullableSerializableElement(descriptor, 16, String.serializer(), noticeCode) as String?
                else -> throw UnknownFieldException(fieldIndex)
            }
        }
        
        // The structure is closed before the object is built, so a missing kind is reported only
        // after the whole element has been read.
        structureDecoder.endStructure(descriptor)
        // Builds through the constructor from the locals. For input {"title":"x"}, kind stays null
        // and MissingFieldException is thrown, naming "kind" and the descriptor's serial name.
        return AssistantBlock(
            kind = kind ?: throw MissingFieldException("kind", descriptor.serialName),
            key = key,
            title = title,
            text = text,
            status = status,
            lines = lines,
            products = products,
            options = options,
            url = url,
            action = action,
            source = source,
            toolName = toolName,
            activityKind = activityKind,
            target = target,
            resultCount = resultCount,
            detail = detail,
            noticeCode = noticeCode,
        )
    }

    /**
     * Reports one element serializer per index, 17 in all, with the same order as the descriptor.
     * Nullable fields get .nullable, the list fields reuse the lazy serializers, and index 10
     * (source) stays non-null.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val serializers = AssistantBlock.childSerializers
        return arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            serializers[5]!!.value,
            serializers[6]!!.value,
            serializers[7]!!.value,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer(),
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            Int.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
        )
    }
}
