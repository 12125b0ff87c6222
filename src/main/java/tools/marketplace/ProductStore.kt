package tools.marketplace

import java.util.GregorianCalendar

/**
 * One logcat line as app/logcat/LogcatParser reads it: [buffer] its time, [source] its level
 * ("error", "warn", "info" or "debug"), [callback] its tag and [extra] its message.
 */
class ProductStore {
    @JvmField
    var buffer: GregorianCalendar? = null

    @JvmField
    var source: String? = null

    @JvmField
    var callback: String? = null

    @JvmField
    var extra: String? = null
}
