package login

import android.content.Context
import android.webkit.WebView
import analytics.AnalyticsSink
import app.cashback.model.KnownApp
import java.util.WeakHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * State of the marketplace login check: which tab each WebView shows, which marketplaces have a
 * check scheduled, and which (marketplace, logged-in) results were already reported.
 */
open class LoginStore(
    val context: Context,
    val analytics: AnalyticsSink,
) {
    /** Which page load each WebView is on (the finished loads it counted); a result for another is stale. */
    val webViews = WeakHashMap<WebView, Int?>()

    /** Marketplaces whose login script is scheduled but has not run yet. */
    val pendingApps = LinkedHashSet<KnownApp>()

    /** Results already sent to analytics, so each marketplace and state is reported once. */
    val seen = LinkedHashSet<Pair<KnownApp, Boolean>>()

    companion object {
        /**
         * Parses what evaluateJavascript returned: the script's object as JSON, or a JSON string
         * holding that object. Anything else is null.
         */
        @JvmStatic
        fun parseObject(value: String?): JsonObject? {
            val element = runCatching { Json.parseToJsonElement(value ?: return null) }.getOrNull()
            return when {
                element is JsonObject -> element
                element is JsonPrimitive && element.isString ->
                    runCatching { Json.parseToJsonElement(element.content) }.getOrNull() as? JsonObject
                else -> null
            }
        }

        /** The string at [key], or null when it is missing, JSON null or not a string. */
        @JvmStatic
        fun stringOf(key: String, obj: JsonObject): String? =
            (obj[key] as? JsonPrimitive)?.takeIf { it.isString }?.content
    }
}
