/*
 * Holds an optional page verdict, failure message and status, each null by default.
 */
package app.webview

import purchases.PageVerdict

data class PageResult(
    val verdict: PageVerdict? = null,
    val failure: String? = null,
    val status: Int? = null
)
