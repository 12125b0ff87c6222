/*
 * Converts Message to and from a structured format, element by element in descriptor order.
 * serialize always writes role and text. It writes id unless it equals a newly generated UUID, and
 * writes block and runId only when non-null or when defaults are encoded. deserialize marks each
 * element it reads in a bitmask, then requires role and text and fills a missing id with a fresh
 * random UUID. Indices 0 to 4 in serialize, deserialize and childSerializers all follow the
 * addElement order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package assistant

import java.util.UUID
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
public object MessageSerializer : GeneratedSerializer<Message> {
  /**
   * The false flag makes role and text required, while id, block and runId are optional and may be
   * absent from the input.
   */
  public override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
      "ru.misaria.android.feature.assistant.domain.model.Message", this, 5).apply {
      addElement("id", true)
      addElement("role", false)
      addElement("text", false)
      addElement("block", true)
      addElement("runId", true)
  }

  public override fun serialize(encoder: Encoder, value: Message) {
      val output = encoder.beginStructure(descriptor)
      val id = value.id
      if (!output.shouldEncodeElementDefault(descriptor, 0)) {
      // значение по умолчанию — новый случайный UUID, поэтому id пишется, если с ним не совпал
      val defaultId = UUID.randomUUID().toString()
      val differsFromDefault = id != defaultId
      if (differsFromDefault) output.encodeStringElement(descriptor, 0, id)
      } else output.encodeStringElement(descriptor, 0, id)
      val role = value.role; val runId = value.runId; val block = value.block
      output.encodeStringElement(descriptor, 1, role)
      output.encodeStringElement(descriptor, 2, value.text)
      // block goes through AssistantBlockSerializer, as the annotation on Message.block requires,
      // and a null block is omitted unless defaults are encoded.
      if (output.shouldEncodeElementDefault(descriptor, 3)) output.encodeNullableSerializableElement(descriptor,
          3, AssistantBlockSerializer, block)
      else if (block != null) output.encodeNullableSerializableElement(descriptor,
          3, AssistantBlockSerializer, block)
      // runId follows the same rule, so a null value is skipped unless defaults are encoded.
      if (output.shouldEncodeElementDefault(descriptor, 4)) output.encodeNullableSerializableElement(descriptor,
          4, StringSerializer, runId)
      else if (runId != null) output.encodeNullableSerializableElement(descriptor,
          4, StringSerializer, runId)
      output.endStructure(descriptor)
  }

  public override fun deserialize(decoder: Decoder): Message {
      var text: String? = null
      var role: String? = null
      // The seen bits are 1 for id, 2 for role, 4 for text, 8 for block and 16 for runId.
      var seen = 0
      var id: String? = null; var block: AssistantBlock? = null; var runId: String? = null
      val input = decoder.beginStructure(descriptor)
      loop@while (true) {
          when (val index = input.decodeElementIndex(descriptor)) {
              -1 -> {
              break@loop
              }
              0 -> {
              id = input.decodeStringElement(descriptor, 0)
              seen = seen or 1
              }
              1 -> {
              role = input.decodeStringElement(descriptor, 1)
              seen = seen or 2
              }
              2 -> {
              text = input.decodeStringElement(descriptor, 2)
              seen = seen or 4
              }
              3 -> {
              // An explicit null in the input leaves block null while still setting bit 8.
              block = input.decodeNullableSerializableElement(descriptor, 3, AssistantBlockSerializer, block)
              seen = seen or 8
              }
              4 -> {
              runId = input.decodeNullableSerializableElement(descriptor, 4, StringSerializer, runId)
              seen = seen or 16
              }
              else -> throw UnknownFieldException(index)
          }
      }
      input.endStructure(descriptor)
      // Because a missing id becomes a new random UUID, decoding the same id-less input twice
      // yields two different ids.
      val resolvedId = id ?: UUID.randomUUID().toString()
      val resolvedRole = role; val resolvedText = text
      // 6 masks the role and text bits. Input with only id and text gives seen = 1 or 4 = 5, and 5
      // and 6 = 4, which is not 6, so the missing-field exception is thrown.
      if (6 != (seen and 6)) throwMissingFieldException(seen,
          6, descriptor)
      // role and text are non-null once the check above passes, so both assertions hold.
      return Message(resolvedId, resolvedRole!!, resolvedText!!, block, runId)
  }

  /**
   * Order matches descriptor indices. block and runId use nullable serializers because both
   * properties accept null.
   */
  public override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer,
      StringSerializer, StringSerializer, AssistantBlockSerializer.nullable,
      StringSerializer.nullable)
}
