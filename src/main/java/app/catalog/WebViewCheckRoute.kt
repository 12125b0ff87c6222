package app.catalog

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Navigation route of the catalog's WebViewCheck screen; the serial name is the one saved back stacks hold. */
@Serializable
@SerialName("ru.misaria.android.feature.catalog.presentation.WebViewCheckRoute")
data object WebViewCheckRoute
