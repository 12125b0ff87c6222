/*
 * Compares two URLs as HTTPS origins by scheme, host ignoring case, and port.
 */
package app.browser3

import java.net.URI

object SameOriginChecker {
    /**
     * WebView resource names for camera and microphone capture.
     */
    val mediaPermissions = setOf(
        "android.webkit.resource.VIDEO_CAPTURE",
        "android.webkit.resource.AUDIO_CAPTURE",
    )

    fun isSameOrigin(target: String, request: String): Boolean {
        val targetUri = runCatching { URI(target) }
            .getOrNull() ?: return false
        val requestUri = runCatching { URI(request) }
            .getOrNull() ?: return false
        val targetPort = if (targetUri.port >= 0) targetUri.port else 443
        val requestPort = if (requestUri.port >= 0) requestUri.port else 443

        // Unparsable input or a null target host gives false.
        return targetUri.scheme == "https" &&
            requestUri.scheme == "https" &&
            targetUri.host != null &&
            targetUri.host.equals(requestUri.host, ignoreCase = true) &&
            targetPort == requestPort &&
            targetUri.userInfo == null
    }
}
