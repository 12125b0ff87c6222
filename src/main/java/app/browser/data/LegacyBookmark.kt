/*
 * Serializable url and title pair whose SerialName fixes the type name used in its encoded form.
 */
package app.browser.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ru.misaria.android.browser.data.LegacyBrowserStateImporter.LegacyBookmark")
data class LegacyBookmark(
    val url: String,
    val title: String,
)
