package keys

import androidx.compose.ui.input.key.Key

/**
 * Key codes turned into Compose keys five at a time, as `app.utils.Key`'s static block defines the
 * keys it keeps no field for.
 */
object KeyBatch {
    @JvmStatic
    fun define(vararg codes: Int): LongArray = LongArray(codes.size) { Key(codes[it]).keyCode }
}
