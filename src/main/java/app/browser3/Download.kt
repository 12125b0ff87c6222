/*
 * Carries a download's URL, file name, optional MIME type and user agent.
 */
package app.browser3

data class Download(
    val url: String,
    val name: String,
    val mime: String?,
    val userAgent: String,
) : Action
