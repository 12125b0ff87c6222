package app.serialization

import kotlinx.serialization.descriptors.SerialDescriptor
import serializers.InlineDescriptorA
import serializers.InlineDescriptorB
import serializers.InlineDescriptorC
import serializers.InlineDescriptorD

/**
 * Only descriptors listed here count as inline; isInline alone is not enough for
 * isInlineDescriptor to be true.
 */
val inlineClasses: Set<SerialDescriptor> = arrayOf(
    InlineDescriptorA.descriptor,
    InlineDescriptorB.descriptor,
    InlineDescriptorC.descriptor,
    InlineDescriptorD.descriptor
).toSet()

val SerialDescriptor.isInlineDescriptor: Boolean
    get() = isInline && inlineClasses.contains(this)
