/*
 * Key for an image request, built from its data and parameters for use in equality and hashing.
 * When both data values are ImageRequest instances, they are compared field by field; otherwise
 * plain equality decides. hashCode mixes the same ImageRequest fields using 31 and its powers.
 */
package app.imageload

import java.util.Arrays

class RequestKey(
    data: String?,
    val extras: RequestExtras,
    val parameters: RequestParameters,
) {
    /**
     * Typed as Any? so that equals and hashCode can test it against ImageRequest.
     */
    val data: Any? = data

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RequestKey) return false
        val otherData = other.data
        // Two image requests are compared field by field.
        val sameData = if (data === otherData) {
            true
        } else if (data !is ImageRequest || otherData !is ImageRequest) {
            // A null on only one side gives false, because the identity check above already covers
            // two nulls.
            data == otherData
        } else {
            // target, scale, precision, transformations, bitmapConfig and memoryPolicy must be the
            // same instance; the other fields are compared with equals.
            data.context == otherData.context &&
                data.model == otherData.model &&
                data.target === otherData.target &&
                data.key == otherData.key &&
                data.options == otherData.options &&
                data.flag1 == otherData.flag1 &&
                data.flag2 == otherData.flag2 &&
                data.flag3 == otherData.flag3 &&
                data.flag4 == otherData.flag4 &&
                data.scale === otherData.scale &&
                data.precision === otherData.precision &&
                data.transformations === otherData.transformations &&
                data.tags == otherData.tags &&
                data.bitmapConfig === otherData.bitmapConfig &&
                data.memoryPolicy === otherData.memoryPolicy &&
                data.extras == otherData.extras
        }
        // Both data and parameters must match; extras play no part in equality.
        return sameData && parameters == other.parameters
    }

    override fun hashCode(): Int {
        val dataHash = if (data is ImageRequest) {
            // 923521 is 31^4 and 961 is 31^2.
            var result = data.context.hashCode() * 31
            result = (result + data.model.hashCode()) * 923521
            result = (result + data.target.hashCode()) * 961
            result = (result + data.key.hashCode()) * 31
            // options is hashed through the contents of its values array.
            result = (result + Arrays.hashCode(data.options.values)) * 31
            result = (result + data.flag1.hashCode()) * 31
            result = (result + data.flag2.hashCode()) * 31
            result = (result + data.flag3.hashCode()) * 31
            result = (result + data.flag4.hashCode()) * 31
            result = (result + data.scale.hashCode()) * 31
            result = (result + data.precision.hashCode()) * 31
            result = (result + data.transformations.hashCode()) * 31
            result = (result + data.tags.hashCode()) * 31
            result = (result + data.bitmapConfig.hashCode()) * 31
            result = (result + data.memoryPolicy.hashCode()) * 31
            result + data.extras.entries.hashCode()
        } else {
            // Null data contributes 0.
            data?.hashCode() ?: 0
        }
        // For example, null data gives 0 * 31 + parameters.hashCode(), so parameters alone decide
        // the hash.
        return dataHash * 31 + parameters.hashCode()
    }
}
