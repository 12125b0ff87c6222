/*
 * Turns a notification's link into a routing target and a category label. resolveTarget parses the
 * link as a URI. The app's own scheme maps only to the cashback screen and the notification
 * settings screen. https links with a host and no user info become web targets, and anything else
 * yields null. linkCategory and the alias methods call resolveTarget, so each call parses the link
 * again.
 */
package app.notify

import java.net.URI

data class NotificationPayload(
    val kind: String?,
    val link: String?,
) {
    fun resolveTarget(): NotificationTarget? {
        // URI.create throws IllegalArgumentException on malformed text; that case and a null link
        // both end in null.
        val parsed = try {
            link?.let { URI.create(it) }
        } catch (e: IllegalArgumentException) {
            null
        } ?: return null
        return when (parsed.scheme?.lowercase()) {
            "shopperapp" -> when ((parsed.host?.lowercase() to (parsed.path ?: "").trimEnd('/'))) {
                "cashback" to "" -> NotificationTarget.Cashback
                "settings" to "/notifications" -> NotificationTarget.Settings
                else -> null
            }

            "https" -> {
                if (parsed.host.isNullOrBlank() || parsed.userInfo != null) {
                    null
                } else {
                    Web(parsed.toString())
                }
            }

            else -> null
        }
    }

    /** [resolveTarget] and [linkCategory] under the names the push-open routing calls. */
    fun destination(): NotificationTarget? = resolveTarget()

    fun linkType(): String = linkCategory()

    fun linkCategory(): String = when (resolveTarget()) {
        NotificationTarget.Cashback -> "cashback"
        NotificationTarget.Settings -> "settings"
        is Web -> "web"
        // A null target splits by input: "none" for a missing or blank link, "invalid" for a link
        // that did not resolve.
        null -> if (link.isNullOrBlank()) "none" else "invalid"
    }

    companion object {
        @JvmField
        val KNOWN_KINDS = setOf(
            "default_browser",
            "test",
            "retention_1d",
            "retention_2d",
            "retention_4d",
            "retention_8d",
            "daily_bonus",
            "task_first_purchase",
            "task_auth_bonus",
            "card_issued",
            "card_declined",
            "card_activation_reminder",
            "purchase_confirmed",
            "purchase_declined",
            "withdrawal_approved",
            "withdrawal_declined",
        )
    }
}
