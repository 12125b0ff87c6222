/*
 * Pairs a tab id with a custom View and its WebChromeClient callback.
 */
package app.webview

import android.view.View
import android.webkit.WebChromeClient

data class Fullscreen(
    val tabId: String,
    val view: View,
    val callback: WebChromeClient.CustomViewCallback
)
