/*
 * Converts TaskSiteDto to and from a three-element structure of site id, title and status. The id
 * goes through IntSerializer.INSTANCE in both directions, while the two strings use the string
 * element calls, and childSerializers lists the same serializers in the same order. deserialize
 * accepts the elements in any order, records each in a bit mask, and builds the object only when
 * all three were read.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.cashback.dto

import app.network.IntSerializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
public object TaskSiteDtoSerializer : GeneratedSerializer<TaskSiteDto> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
            serialName = "ru.misaria.android.shared.cashback.data.dto.TaskSiteDto",
            generatedSerializer = this,
            elementsCount = 3,
        ).also {
            // These calls fix indices 0, 1 and 2 for siteId, title and status. Every encode call,
            // decode call and childSerializers entry uses that numbering.
            it.addElement(name = "siteId", isOptional = false)
            it.addElement(name = "title", isOptional = false)
            it.addElement(name = "status", isOptional = false)
        }

    override fun serialize(encoder: Encoder, `value`: TaskSiteDto) {
        val descriptor = descriptor
        val output = encoder.beginStructure(
                descriptor = descriptor,
            )
        // The site id goes through IntSerializer, and the decoder must use the same
        // serializer to read it back.
        output.encodeSerializableElement(descriptor, 0, IntSerializer.INSTANCE, value.siteId)
        output.encodeStringElement(descriptor, 1, value.title)
        output.encodeStringElement(descriptor, 2, value.status)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): TaskSiteDto {
        val descriptor = descriptor
        val input = decoder.beginStructure(
            descriptor = descriptor,
        )
        var cont = true
        // Bits: 1 for siteId, 2 for title, 4 for status.
        var seen = 0
        var siteId = 0
        var title: String? = null
        var status: String? = null
         while (cont) {
            val index = input.decodeElementIndex(
              descriptor = descriptor,
            )
            // -1 means the decoder has no more elements, and any other unexpected index throws
            // UnknownFieldException. A repeated key overwrites the earlier value.
            when (index) {
              -1 -> cont = false
              0 -> {
                val value = input.decodeSerializableElement(descriptor, 0, IntSerializer.INSTANCE, siteId)
                siteId = value
                seen = seen or 1
              }
              1 -> {
                title = input.decodeStringElement(descriptor, 1)
                seen = seen or 2
              }
              2 -> {
                status = input.decodeStringElement(descriptor, 2)
                seen = seen or 4
              }
              else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(
              descriptor = descriptor,
            )
        // Все три поля обязательны.
        if (7 != (seen and 7)) {
            // Example: title and status without siteId give seen = 2 or 4 = 6, and 6 and 7 = 6, so
            // siteId is reported missing instead of silently staying 0.
            throwMissingFieldException(seen, 7, descriptor)
        }
        return TaskSiteDto(
            siteId = siteId,
            title = title!!,
            status = status!!,
        )
    }

    /**
     * The entry order mirrors the element indices, so String.serializer() appears twice, once for
     * title and once for status.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        IntSerializer.INSTANCE,
        String.serializer(),
        String.serializer(),
      )
}
