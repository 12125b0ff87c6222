package app.webview

/**
 * The kind-14 branch of app/dispatch3/LambdaDispatcher (which stays out of the build: see README):
 * a link the page wanted in a new window opens in this tab, through the address bar's pipeline
 * (TabManager.reportUrl).
 */
class OpenInCurrentTab(private val controller: TabNavigator) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        controller.manager.reportUrl(controller.tabId, p1 as String)
        return Unit
    }
}
