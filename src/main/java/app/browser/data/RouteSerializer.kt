package app.browser.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The legacy browser state file as a whole; ServiceFactory kinds 0-2 build the list serializers
 * of its `tabs`, `bookmarks` and `searches`. The serial name must match the stored data for
 * imports to decode.
 */
@Serializable
@SerialName("ru.misaria.android.browser.data.LegacyBrowserStateImporter.LegacyState")
data class LegacyState(
    val tabs: List<LegacyTab> = emptyList(),
    val activeTabId: String = "",
    val bookmarks: List<LegacyBookmark> = emptyList(),
    val searches: List<String> = emptyList(),
)

object RouteSerializer : KSerializer<LegacyState> by LegacyState.serializer()
