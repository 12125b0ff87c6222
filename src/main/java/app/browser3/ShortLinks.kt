package app.browser3

import kotlinx.serialization.Serializable

/** Where a short link was opened from, as the resolve request and analytics name it. */
enum class ResolveSource(val entryPoint: String) {
    ADDRESS_BAR("address_bar"),
    ASSISTANT("assistant"),
    DEEP_LINK("deeplink"),
}

enum class ResolveErrorKind { NOT_FOUND, INVALID_TARGET, UNAVAILABLE }

class ResolveException(val kind: ResolveErrorKind) : Exception("short link: $kind")

/** Body of GET /v1/links/{slug}. */
@Serializable
data class ResolvedLink(val url: String)
