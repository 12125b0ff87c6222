package app.tabs

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Navigation route of the tabs sheet. */
@Serializable
@SerialName("ru.misaria.android.feature.tabs.presentation.TabsRoute")
data object TabsRoute
