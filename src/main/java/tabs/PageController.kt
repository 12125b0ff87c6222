package tabs

import app.webview.BankAppChecker

/** The browser page's names for a tab's external-app prompts. */
object PageController {
    /** The analytics key of a bank-app [scheme]: the known bank, or "sbp" for any other scheme (as TabNavigator reports it). */
    fun bankName(scheme: String): String {
        val key = scheme.lowercase()
        return if (key in BankAppChecker.BANK_PACKAGES) key else "sbp"
    }
}
