package app.browser.data

import app.browser3.ResolveErrorKind
import app.browser3.ResolveException
import app.browser3.ResolveSource
import app.browser3.UrlHelper
import app.browser3.ResolvedLink
import kotlinx.serialization.SerializationException
import app.network.ApiClient
import app.network.ApiException
import app.network.EmptyBodyException
import analytics.AnalyticsEvent
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import analytics.AnalyticsSink
import analytics.ShopInfo
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.net.URI
import java.util.Locale
import java.util.concurrent.CancellationException

/**
 * Resolves a short-link alias to its original URL and records the outcome of
 * each attempt as an [AnalyticsEvent2.SHORT_LINK_RESOLVED] event.
 */
public class ShortLinkResolver(val api: ApiClient, val analytics: AnalyticsSink) {

    /**
     * Resolves [slug] to the original URL, or throws a [ResolveException] carrying
     * the failure kind. A malformed slug fails before any network call. Exactly one
     * [AnalyticsEvent2.SHORT_LINK_RESOLVED] is emitted per call, success or not.
     */
    @Throws(ResolveException::class)
    suspend fun resolve(slug: String, source: ResolveSource): String {
        return try {
            // The analytics event is recorded only after the URL has been fully validated and
            // normalised.
            resolveTarget(slug, source).also { recordResolution(source, "ok", it) }
        } catch (e: ResolveException) {
            val outcome =
                when (e.kind) {
                    ResolveErrorKind.NOT_FOUND -> "not_found"
                    ResolveErrorKind.INVALID_TARGET -> "invalid_target"
                    ResolveErrorKind.UNAVAILABLE -> "unavailable"
                }
            recordResolution(source, outcome, url = null)
            // The original exception is rethrown so callers still see the failure kind.
            throw e
        }
    }

    suspend fun resolveTarget(slug: String, source: ResolveSource): String {
        if (!ALIAS_PATTERN.matches(slug)) {
            throw ResolveException(ResolveErrorKind.INVALID_TARGET)
        }

        val url: String? = try {
            val response = api.sendRequest(
                    "/v1/links/$slug?source=${source.entryPoint}",
                    "GET",
                    null,
                    null) ?: throw EmptyBodyException()
            // Decode failures are turned into EmptyBodyException, which the generic handler below
            // reports as unavailable.
            val link = try {
                api.jsonDecoder.decodeFromJsonElement(ResolvedLink.serializer(), response)
            } catch (e: SerializationException) {
                throw EmptyBodyException()
            } catch (e: IllegalArgumentException) {
                throw EmptyBodyException()
            }
            link.url
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: ApiException) {
            // 404 means an unknown alias; any other HTTP error is reported as unavailable.
            val kind =
                if (e.statusCode == 404) ResolveErrorKind.NOT_FOUND
                else ResolveErrorKind.UNAVAILABLE
            throw ResolveException(kind)
        } catch (e: Exception) {
            // Any other failure, such as an unreachable backend, is reported as unavailable.
            throw ResolveException(ResolveErrorKind.UNAVAILABLE)
        }

        // Only hand back targets that the URL helper trusts.
        if (url == null || !UrlHelper.isTrustedUrl(url)) {
            throw ResolveException(ResolveErrorKind.INVALID_TARGET)
        }

        // Re-parse the returned URL and hand it back in its ASCII form.
        return url.toHttpUrl().toUri().toASCIIString()
    }

    fun recordResolution(source: ResolveSource, outcome: String, url: String?) {
        // The shop is looked up only for successful resolutions and only when the host can be
        // parsed.
        val shop = url?.let { parsedHost(it)?.let(ShopInfo::forHost) }
        analytics.trackEvent(
            AnalyticsEvent(
                AnalyticsEvent2.SHORT_LINK_RESOLVED,
                buildMap {
                    put(AnalyticsKey.ENTRY_POINT, source.entryPoint)
                    put(AnalyticsKey.OUTCOME, outcome)
                    if (shop != null) {
                        put(AnalyticsKey.SHOP, shop.id)
                    }
                },
            ),
        )
    }

    /**
     * Malformed URLs yield null instead of throwing, so recording the event never fails.
     */
    private fun parsedHost(url: String): String? =
        runCatching { URI(url).host?.lowercase(Locale.ROOT) }.getOrNull()

    companion object {
        // A valid alias is 1 to 16 ASCII letters or digits.
        @JvmField
        val ALIAS_PATTERN = Regex("[A-Za-z0-9]{1,16}")
    }
}
