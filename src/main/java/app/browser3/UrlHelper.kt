package app.browser3

import java.net.URI
import okhttp3.HttpUrl.Companion.toHttpUrl

object UrlHelper {
    val cashbackHosts = setOf("api-test.shopapp.example", "api.shopapp.example")

    fun isTrustedUrl(value: String): Boolean {
        val url = try {
            // A value the parser rejects with IllegalArgumentException is treated as untrusted.
            value.toHttpUrl()
        } catch (e: IllegalArgumentException) {
            null
        } ?: return false
        // Trusted means not one of the cashback hosts and carrying no user or password; a trailing
        // dot is stripped so "api.shopapp.example." still counts as a cashback host.
        return url.host.trimEnd('.') !in cashbackHosts && url.username.isEmpty() && url.password.isEmpty()
    }

    fun isHostAllowed(value: String): Boolean {
        val url = try {
            value.toHttpUrl()
        } catch (e: IllegalArgumentException) {
            null
        }
        // A value the parser accepts is judged only by its host, so the custom-scheme fallback
        // below is reached only for values it rejects.
        if (url != null) return url.host.trimEnd('.') in cashbackHosts
        // Fall back to java.net.URI when the value is not a parsable HTTP URL
        val uri = parseUri(value)
        if (uri == null) return false
        // Any "shopapp" scheme is allowed whatever its host.
        if (uri.scheme.equals("shopapp", ignoreCase = true)) return true
        return setOf("http", "https").contains(uri.scheme?.lowercase()) &&
            uri.host?.lowercase() in cashbackHosts
    }

    fun extractRedirectTarget(value: String): String? {
        val uri = parseUri(value) ?: return null
        val scheme = uri.scheme?.lowercase()
        val host = uri.host?.lowercase()
        val path = uri.path.orEmpty()
        val token = when {
            scheme == "shopapp" && host == "l" -> path.removePrefix("/")
            scheme in setOf("https", "http") &&
                host in cashbackHosts &&
                path.startsWith("/l/") -> path.drop(3)
            else -> return null
        }.takeWhile { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' }
        // Tokens that are empty or longer than 16 characters give null.
        return token.takeIf { it.length in 1..16 }
    }

    /**
     * Web addresses the tabs never load: the app's own cashback hosts (their links are resolved by
     * the app) and addresses carrying a user or password. Other schemes are not judged here.
     */
    fun isBlocked(value: String): Boolean =
        runCatching { value.toHttpUrl() }.isSuccess && !isTrustedUrl(value)

    private fun parseUri(value: String): URI? = runCatching { URI(value.trim()) }.getOrNull()
}
