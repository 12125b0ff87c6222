/*
 * Marks a descriptor as inline only when it is inline and is one of the four unsigned integer
 * types' descriptors.
 */
package app.serialization

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.builtins.serializer

val inlineClasses: Set<SerialDescriptor> = arrayOf(
    UInt.serializer().descriptor,
    ULong.serializer().descriptor,
    UByte.serializer().descriptor,
    UShort.serializer().descriptor
).toSet()

val SerialDescriptor.isInlineDescriptor: Boolean
    get() = isInline && inlineClasses.contains(this)
