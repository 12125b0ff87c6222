package app.webview

import android.webkit.DownloadListener
import android.webkit.URLUtil
import app.browser3.Download
import kotlinx.coroutines.flow.update

/** A page started a download: the shown tab asks the user first (the download prompt). */
class DownloadStartListener(private val tab: TabNavigator) : DownloadListener {
    override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        if (!tab.manager.isTabAttached(tab.tabId)) return
        val name = URLUtil.guessFileName(url, contentDisposition, mimetype)
        tab.stateFlow.update { it.copy(pendingDialog = Download(url, name, mimetype, userAgent)) }
    }
}
