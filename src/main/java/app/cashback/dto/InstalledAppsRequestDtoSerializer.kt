/*
 * Converts InstalledAppsRequestDto to and from a two-element structure: the device, through
 * InstalledDeviceDto.serializer(), and the list of apps, through a list serializer over
 * InstalledAppDto.serializer(). Encoding writes the device first and the apps second. Decoding
 * accepts them in any order, marks each in a bit mask, and fails unless both were read. The two
 * indices tie together the descriptor, the encode and decode calls and childSerializers, so
 * reordering one means reordering all.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.cashback.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
public object InstalledAppsRequestDtoSerializer : GeneratedSerializer<InstalledAppsRequestDto> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
            serialName = "ru.misaria.android.shared.cashback.data.dto.InstalledAppsRequestDto",
            generatedSerializer = this,
            elementsCount = 2,
        ).also {
            it.addElement(name = "device", isOptional = false)
            it.addElement(name = "apps", isOptional = false)
        }

    /**
     * Created lazily and kept for the life of the object. Under PUBLICATION a race may build more
     * than one list serializer, but all callers end up with the first one stored.
     */
    private val appsSerializer: KSerializer<List<InstalledAppDto>> by lazy(LazyThreadSafetyMode.PUBLICATION) {
        ListSerializer(InstalledAppDto.serializer())
    }

    override fun serialize(encoder: Encoder, `value`: InstalledAppsRequestDto) {
        val descriptor = descriptor
        val output = encoder.beginStructure(
                descriptor = descriptor,
            )
        output.encodeSerializableElement(descriptor, 0, InstalledDeviceDto.serializer(), value.device)
        output.encodeSerializableElement(descriptor, 1, appsSerializer,
          value.apps)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): InstalledAppsRequestDto {
        val descriptor = descriptor
        val input = decoder.beginStructure(
            descriptor = descriptor,
        )
        var cont = true
        var seen = 0
        var device: InstalledDeviceDto? = null
        var apps: List<InstalledAppDto>? = null
         while (cont) {
            val index = input.decodeElementIndex(
              descriptor = descriptor,
            )
            // Index -1 ends the read, and anything other than 0 or 1 throws UnknownFieldException.
            // An empty apps array still counts as present and sets bit 2.
            when (index) {
              -1 -> cont = false
              0 -> {
                device = input.decodeSerializableElement(descriptor, 0, InstalledDeviceDto.serializer(),
                  device)
                seen = seen or 1
              }
              1 -> {
                apps = input.decodeSerializableElement(descriptor, 1, appsSerializer, apps)
                seen = seen or 2
              }
              else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(
              descriptor = descriptor,
            )
        // Оба поля обязательны.
        if (3 != (seen and 3)) {
            // Example: with the device present and the apps absent, seen = 1 and 1 and 3 = 1, so
            // apps, the element behind the unset bit 2, is reported as missing.
            throwMissingFieldException(seen, 3, descriptor)
        }
        return InstalledAppsRequestDto(
            device = device!!,
            apps = apps!!,
        )
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
          InstalledDeviceDto.serializer(),
          appsSerializer,
        )
}
