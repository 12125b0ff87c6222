/*
 * Describes a page by rule key, domain and source, with an optional acquirer host, and shares one
 * fixed set of payment hostnames across all instances.
 */
package purchases

data class PurchasePageContext(
    val ruleKey: String,
    val domain: String,
    val source: String,
    val acquirerHost: String?,
) {
    companion object {
        /**
         * Seventeen fixed hostnames; Set lookup compares whole strings, so a subdomain or
         * differently cased host does not match.
         */
        val trustedDomains = setOf(
            "yoomoney.ru",
            "yookassa.ru",
            "robokassa.ru",
            "robokassa.com",
            "qr.nspk.ru",
            "securepayments.sberbank.ru",
            "3dsec.sberbank.ru",
            "payment.alfabank.ru",
            "web.rbsuat.com",
            "pay.cloudpayments.ru",
            "widget.cloudpayments.ru",
            "payment.tinkoff.ru",
            "securepay.tinkoff.ru",
            "pay.modulbank.ru",
            "finance.ozon.ru",
            "securepay.ozon.ru",
            "pay.paygine.com",
        )
    }
}
