package app.webview

/** Which custom URL schemes belong to bank apps and which to marketplace apps. */
object BankAppChecker {
    /** Schemes of the bank apps that pages send payments to, as reported in analytics. */
    val BANK_PACKAGES = setOf(
        "sberbankonline", "sbolonline", "btripsexpenses", "tinkoffbank", "tbank", "alfabank",
        "vtb", "bank100000000004", "bank100000000008", "bank100000000111",
    )

    /** Schemes of marketplace apps: a page in the browser must not leave for them. */
    val MARKETPLACE_PACKAGES = setOf(
        "ozon", "ozonapp", "wildberries", "wb", "yandexmarket", "lamoda", "aliexpress", "avito",
    )

    private val sbpScheme = Regex("bank\\d{12}")

    /** A bank app scheme: a known bank, or a payment-system (SBP) "bank<member id>" scheme. */
    @JvmStatic
    fun isBankApp(scheme: String): Boolean {
        val key = scheme.lowercase()
        return key in BANK_PACKAGES || sbpScheme.matches(key)
    }
}
