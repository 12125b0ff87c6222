package app.browser.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A tab of the legacy browser state; ServiceFactory kind 0 builds the list serializer of its `tabs`.
 * The serial name must match the stored data for imports to decode.
 */
@Serializable
@SerialName("ru.misaria.android.browser.data.LegacyBrowserStateImporter.LegacyTab")
data class LegacyTab(
    val id: String,
    val url: String = "",
    val title: String = "Новая вкладка",
)

object OnboardingSerializer : KSerializer<LegacyTab> by LegacyTab.serializer()
