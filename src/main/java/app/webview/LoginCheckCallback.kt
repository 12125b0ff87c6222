/*
 * Handles the string result of a marketplace login check run in a WebView. The JSON is parsed for
 * a boolean loggedIn and an optional accountId. The first result for each marketplace and login
 * state is sent to analytics. A logged-in result is passed to the callback together with the id.
 */
package app.webview

import android.webkit.ValueCallback
import android.webkit.WebView
import app.cashback.model.KnownApp
import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsKey
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import login.LoginStore

class LoginCheckCallback(
    val marketplace: KnownApp,
    val webView: WebView,
    val store: LoginStore,
    val tabId: Int?,
    val url: String?,
    val callback: (KnownApp, String) -> Unit
) : ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        // Drops results that arrive after the WebView was mapped to another tab or moved to
        // another URL.
        if (store.webViews[webView] != tabId || webView.url != url) {
            return
        }

        val loginCheckJSON = LoginStore.parseObject(value)
        val loggedIn = loginCheckJSON?.get("loggedIn")
            ?.let { it as? JsonPrimitive }
            ?.booleanOrNull

        // A result that does not parse to an object, or lacks a loggedIn readable as a boolean,
        // does nothing.
        if (loginCheckJSON != null && loggedIn != null) {
            // A missing accountId becomes an empty string. It is reported as HAS_ACCOUNT_ID false
            // and is still passed to the callback.
            val loginIdStr = LoginStore.stringOf("accountId", loginCheckJSON) ?: ""
            // Reported once per marketplace and login state
            if (store.seen.add(marketplace to loggedIn)) {
                store.analytics.trackEvent(
                    AnalyticsEvent(
                        AnalyticsEventType.MARKETPLACE_LOGIN_CHECK_FINISHED,
                        mapOf(
                            Pair(
                                AnalyticsKey.SHOP,
                                when (marketplace) {
                                    KnownApp.OZON -> "ozon"
                                    KnownApp.YA_MARKET -> "ya_market"
                                    KnownApp.WB -> "wb"
                                    KnownApp.LAMODA -> "lamoda"
                                }
                            ),
                            Pair(AnalyticsKey.IS_LOGGED_IN, loggedIn),
                            Pair(
                                AnalyticsKey.HAS_ACCOUNT_ID,
                                loginIdStr.isNotEmpty()
                            )
                        )
                    )
                )
            }

            if (loggedIn) {
                callback(marketplace, loginIdStr)
            }
        }
    }
}
