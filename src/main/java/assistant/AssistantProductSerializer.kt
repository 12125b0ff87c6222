/*
 * Converts AssistantProduct to and from a 13-element structure for kotlinx.serialization, reaching
 * members of kotlinx.serialization.internal that this suppression makes visible. Writing always
 * emits id and name and emits every other element only when it differs from null, 0 or false, or
 * when the format asks for defaults. Reading takes elements in whatever order the decoder reports
 * them and records each one seen in a bitmask. It fails when id or name is absent and leaves every
 * other omitted field at the same null, 0 or false. The element indexes in serialize, deserialize,
 * childSerializers and descriptor must stay in step.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package assistant

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
internal object AssistantProductSerializer : GeneratedSerializer<AssistantProduct> {
  /**
   * The format decides through shouldEncodeElementDefault whether default values are written; for
   * example, a product with only id, name and price set, under a format that skips defaults,
   * writes just elements 0, 1 and 5.
   */
  override fun serialize(
    encoder: Encoder,
    value: AssistantProduct,
  ) {
    val composite = encoder.beginStructure(descriptor)
    composite.encodeStringElement(descriptor, 0, value.id)
    composite.encodeStringElement(descriptor, 1, value.name)
    if (composite.shouldEncodeElementDefault(descriptor, 2) || value.url != null) composite.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.url)
    if (composite.shouldEncodeElementDefault(descriptor, 3) || value.imageUrl != null) composite.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.imageUrl)
    if (composite.shouldEncodeElementDefault(descriptor, 4) || value.shop != null) composite.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.shop)
    if (composite.shouldEncodeElementDefault(descriptor, 5) || value.price != null) composite.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.price)
    if (composite.shouldEncodeElementDefault(descriptor, 6) || value.oldPrice != null) composite.encodeNullableSerializableElement(descriptor, 6, String.serializer(), value.oldPrice)
    if (composite.shouldEncodeElementDefault(descriptor, 7) || value.score != null) composite.encodeNullableSerializableElement(descriptor, 7, String.serializer(), value.score)
    if (composite.shouldEncodeElementDefault(descriptor, 8) || value.rating != null) composite.encodeNullableSerializableElement(descriptor, 8, String.serializer(), value.rating)
    // reviews is an Int, so its default is 0 rather than null, and it is written with
    // encodeIntElement.
    if (composite.shouldEncodeElementDefault(descriptor, 9) || value.reviews != 0) composite.encodeIntElement(descriptor, 9, value.reviews)
    if (composite.shouldEncodeElementDefault(descriptor, 10) || value.verdict != null) composite.encodeNullableSerializableElement(descriptor, 10, String.serializer(), value.verdict)
    // best is written only when true unless the format asks for defaults.
    if (composite.shouldEncodeElementDefault(descriptor, 11) || value.best) composite.encodeBooleanElement(descriptor, 11, value.best)
    if (composite.shouldEncodeElementDefault(descriptor, 12) || value.brand != null) composite.encodeNullableSerializableElement(descriptor, 12, String.serializer(), value.brand)
    composite.endStructure(descriptor)
  }

  /**
   * Missing fields are detected by the mask, since the locals cannot distinguish "absent" from
   * "present with the default value".
   */
  override fun deserialize(decoder: Decoder): AssistantProduct {
    val composite = decoder.beginStructure(descriptor)
    // These starting values are what the product receives for any element the input omits.
    var id: String? = null
    var name: String? = null
    var url: String? = null
    var imageUrl: String? = null
    var shop: String? = null
    var price: String? = null
    var oldPrice: String? = null
    var score: String? = null
    var rating: String? = null
    var reviews = 0
    var verdict: String? = null
    var best = false
    var brand: String? = null
    var mask = 0
    var running = true
    while (running) {
      // decodeElementIndex returns -1 when the structure has no more elements, and any other index
      // outside 0..12 is rejected as unknown.
      when (val index = composite.decodeElementIndex(descriptor)) {
        -1 -> running = false
        0 -> {
          id = composite.decodeStringElement(descriptor, 0)
          // Element i sets bit 1 shl i, so id sets 1 and name sets 2; the bits of later elements
          // are recorded but only these two are checked.
          mask = mask or 1
        }
        1 -> {
          name = composite.decodeStringElement(descriptor, 1)
          mask = mask or 2
        }
        2 -> {
          // The current value is handed back as the previous value, and the decoded string
          // replaces it.
          url = composite.decodeNullableSerializableElement(descriptor, 2, String.serializer(), url) as String?
          mask = mask or 4
        }
        3 -> {
          imageUrl = composite.decodeNullableSerializableElement(descriptor, 3, String.serializer(), imageUrl) as String?
          mask = mask or 8
        }
        4 -> {
          shop = composite.decodeNullableSerializableElement(descriptor, 4, String.serializer(), shop) as String?
          mask = mask or 16
        }
        5 -> {
          price = composite.decodeNullableSerializableElement(descriptor, 5, String.serializer(), price) as String?
          mask = mask or 32
        }
        6 -> {
          oldPrice = composite.decodeNullableSerializableElement(descriptor, 6, String.serializer(), oldPrice) as String?
          mask = mask or 64
        }
        7 -> {
          score = composite.decodeNullableSerializableElement(descriptor, 7, String.serializer(), score) as String?
          mask = mask or 128
        }
        8 -> {
          rating = composite.decodeNullableSerializableElement(descriptor, 8, String.serializer(), rating) as String?
          mask = mask or 256
        }
        9 -> {
          reviews = composite.decodeIntElement(descriptor, 9)
          mask = mask or 512
        }
        10 -> {
          verdict = composite.decodeNullableSerializableElement(descriptor, 10, String.serializer(), verdict) as String?
          mask = mask or 1024
        }
        11 -> {
          best = composite.decodeBooleanElement(descriptor, 11)
          mask = mask or 2048
        }
        12 -> {
          brand = composite.decodeNullableSerializableElement(descriptor, 12, String.serializer(), brand) as String?
          mask = mask or (1 shl 12)
        }
        else -> throw UnknownFieldException(index)
      }
    }
    // The structure is closed before the required-field check, so a missing field is reported only
    // after the whole input is read.
    composite.endStructure(descriptor)
    // id and name are required.
    if ((mask and 3) != 3) throwMissingFieldException(mask, 3, descriptor)
    // With both low bits set, id and name were each assigned a non-null string, so these !!
    // assertions do not throw; for example, an input with only id and url gives mask 5, and 5 and
    // 3 is 1, which fails the check above instead.
    return AssistantProduct(
      id = id!!,
      name = name!!,
      url = url,
      imageUrl = imageUrl,
      shop = shop,
      price = price,
      oldPrice = oldPrice,
      score = score,
      rating = rating,
      reviews = reviews,
      verdict = verdict,
      best = best,
      brand = brand,
    )
  }

  /**
   * One serializer per element index. Optional strings are wrapped as nullable, while reviews and
   * best use the non-null Int and Boolean serializers.
   */
  override fun childSerializers(): Array<KSerializer<*>> =
    arrayOf(
      String.serializer(),
      String.serializer(),
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      Int.serializer(),
      String.serializer().nullable,
      Boolean.serializer(),
      String.serializer().nullable,
    )

  /**
   * The second argument of addElement marks an element optional; only id and name are required,
   * and this matches the mask value 3 checked in deserialize.
   */
  override val descriptor: SerialDescriptor =
    PluginGeneratedSerialDescriptor(
        "ru.misaria.android.feature.assistant.domain.model.AssistantProduct",
        this,
        13,
      )
      .apply {
        addElement("id", false)
        addElement("name", false)
        addElement("url", true)
        addElement("imageUrl", true)
        addElement("shop", true)
        addElement("price", true)
        addElement("oldPrice", true)
        addElement("score", true)
        addElement("rating", true)
        addElement("reviews", true)
        addElement("verdict", true)
        addElement("best", true)
        addElement("brand", true)
      }
}
