package app.browser3

import android.webkit.WebViewClient
import page.ProgressKind

/**
 * What the browser page shows for one tab: load progress (0..1), a failed load with the text of
 * its error screen, the prompt waiting over the page (bank app, download, no bank app), whether
 * the page is shown, and whether it waits on the site's own check (an antibot challenge).
 */
data class ProgressState(
    val progress: Float = 0f,
    val error: LoadError? = null,
    val errorType: String? = null,
    val pendingDialog: Dialog? = null,
    val showing: Boolean = false,
    val kind: ProgressKind = ProgressKind.NORMAL,
) {
    /** Between the first progress report and the finished load. */
    fun isLoading(): Boolean = progress > 0f && progress < 1f
}

/** Why a page could not be shown; [message] is the text of the error screen. */
enum class LoadError(val message: String) {
    Offline("Нет подключения к интернету"),
    InvalidTarget("Не удалось найти сайт по этому адресу"),
    Insecure("Не удалось установить защищённое соединение"),
    Crashed("Страница перестала отвечать"),
    Failed("Не удалось загрузить страницу");

    companion object {
        /**
         * The error screen for a WebView load error, or null when the error is not the page's own
         * (a subframe or an older request) or is only an aborted navigation.
         */
        @JvmStatic
        fun classifyWebResourceError(
            errorCode: Int,
            description: String?,
            isMainFrame: Boolean,
            requestUrl: String,
            currentUrl: String?,
            hasNetwork: Boolean,
        ): LoadError? {
            if (!isMainFrame) return null
            if (currentUrl != null && currentUrl != requestUrl) return null
            if (description?.contains("ERR_ABORTED") == true) return null
            if (!hasNetwork) return Offline
            return when (errorCode) {
                WebViewClient.ERROR_HOST_LOOKUP,
                WebViewClient.ERROR_BAD_URL,
                WebViewClient.ERROR_UNSUPPORTED_SCHEME -> InvalidTarget
                WebViewClient.ERROR_FAILED_SSL_HANDSHAKE -> Insecure
                else -> Failed
            }
        }

        /** A certificate error is shown only for the page itself, not for its resources. */
        @JvmStatic
        fun classifyTlsError(isForCurrentPage: Boolean): LoadError? = if (isForCurrentPage) Insecure else null
    }
}
