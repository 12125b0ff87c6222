package app.core

import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.ui.platform.LocalContext

/**
 * String building shared by generated toString bodies and composables: concatenation tails and
 * formatted string resources.
 */
object ComposeStringsHelper {

    @JvmStatic
    fun format(prefix: String, value: String?): String = prefix + value

    /** [prefix], then [value], then [suffix], as a data class's toString writes one field. */
    @JvmStatic
    fun format(value: Any?, prefix: String, suffix: String): String = prefix + value + suffix

    /** The string resource [id] formatted with [args], read through the composer's context. */
    @OptIn(InternalComposeApi::class)
    @JvmStatic
    fun string(id: Int, args: Array<Any?>, composer: Composer): String =
        composer.consume(LocalContext).resources.getString(id, *args)
}
