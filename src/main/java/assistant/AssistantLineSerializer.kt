/*
 * Converts AssistantLine to and from a structured format, one element at a time. serialize always
 * writes text, and writes detail and url only when they are non-null or the format asks for
 * defaults. deserialize takes elements in whatever order the decoder yields them and records each
 * one in a bitmask. It then throws if text never arrived. The file-level suppression lets the code
 * use kotlinx.serialization internal declarations such as StringSerializer and
 * throwMissingFieldException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package assistant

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
public object AssistantLineSerializer : GeneratedSerializer<AssistantLine> {
  public override val descriptor: SerialDescriptor =
      PluginGeneratedSerialDescriptor("ru.misaria.android.feature.assistant.domain.model.AssistantLine",
      this, 3).apply {
      // The false flag makes text required, while detail and url are optional. Indices 0, 1 and 2
      // follow this addElement order everywhere below.
      addElement("text", false)
      addElement("detail", true)
      addElement("url", true)
  }

  public override fun serialize(encoder: Encoder, `value`: AssistantLine) {
      val output = encoder.beginStructure(descriptor)
      val text = value.text
      val url = value.url
      val detail = value.detail
      output.encodeStringElement(descriptor, 0, text)
      // When the format encodes defaults, detail is written even if null; otherwise a null detail
      // is left out of the output entirely.
      if (output.shouldEncodeElementDefault(descriptor, 1)) output.encodeNullableSerializableElement(descriptor,
          1, StringSerializer, detail)
      else if (detail != null) output.encodeNullableSerializableElement(descriptor,
          1, StringSerializer, detail)
      // url is handled by the same rule as detail.
      if (output.shouldEncodeElementDefault(descriptor, 2)) output.encodeNullableSerializableElement(descriptor,
          2, StringSerializer, url)
      else if (url != null) output.encodeNullableSerializableElement(descriptor, 2, StringSerializer, url)
      output.endStructure(descriptor)
  }

  public override fun deserialize(decoder: Decoder): AssistantLine {
      var text: String? = null; var detail: String? = null
      var url: String? = null
      val input = decoder.beginStructure(descriptor)
      // Bit 1 means text was read, 2 means detail and 4 means url; input with text and url gives 1
      // or 4 = 5.
      var seen = 0
      loop@while (true) {
          // decodeElementIndex returns -1 once the structure is exhausted. Any index outside 0 to
          // 2 is rejected with UnknownFieldException.
          when (val index = input.decodeElementIndex(descriptor)) {
              -1 -> {
              break@loop
              }
              0 -> {
              text = input.decodeStringElement(descriptor, 0)
              seen = seen or 1
              }
              1 -> {
              // The current value is passed as the previous one, and an explicit null in the input
              // leaves detail null while still setting bit 2.
              detail = input.decodeNullableSerializableElement(descriptor, 1, StringSerializer, detail)
              seen = seen or 2
              }
              2 -> {
              url = input.decodeNullableSerializableElement(descriptor, 2, StringSerializer, url)
              seen = seen or 4
              }
              else -> throw UnknownFieldException(index)
          }
      }
      input.endStructure(descriptor)
      val resolvedText = text; val resolvedDetail = detail; val resolvedUrl = url
      // Input carrying only detail and url gives seen = 6, and 6 and 1 = 0, so the missing-field
      // exception is thrown.
      if (1 != (seen and 1)) throwMissingFieldException(seen, 1,
          descriptor)
      // text cannot be null here because the check above throws otherwise; an absent detail or url
      // stays null.
      return AssistantLine(resolvedText!!, resolvedDetail, resolvedUrl)
  }

  /**
   * Order matches descriptor indices: text is non-null, while detail and url accept null.
   */
  public override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer,
      StringSerializer.nullable, StringSerializer.nullable)
}
