package model

import app.browser3.Tab

/**
 * What opening an address gave: the tab it opened in, a message to show, or nothing (a short-link
 * resolution that another request or tab overtook).
 */
sealed interface UrlResult

data class UrlSuccess(val tab: Tab) : UrlResult

data class UrlError(val message: String?) : UrlResult

data object NoResult : UrlResult
