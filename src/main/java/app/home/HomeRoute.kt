package app.home

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Navigation route of the home screen (address bar, recent searches, rate tiles). */
@Serializable
@SerialName("ru.misaria.android.feature.home.presentation.HomeRoute")
data object HomeRoute

/** Navigation route of the browser page: the active tab's WebView, shown over [HomeRoute]. */
@Serializable
@SerialName("ru.misaria.android.feature.home.presentation.BrowserRoute")
data object BrowserRoute

/** The name the screen-view tracker gives the browser page route (no screen view of its own). */
typealias HomeRootRoute = BrowserRoute
