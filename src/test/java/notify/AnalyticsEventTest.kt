/*
 * Checks that AnalyticsEvent validates each parameter against the value type its AnalyticsKey
 * declares. It stores the parameters under the keys' string names and throws
 * IllegalArgumentException on a mismatch.
 */
package notify

import analytics.AnalyticsEvent
import analytics.AnalyticsEventType
import analytics.AnalyticsKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class AnalyticsEventTest {
    @Test
    fun valuesOfTheDeclaredTypeAreKeptUnderTheKeyNames() {
        val event = AnalyticsEvent(
            AnalyticsEventType.LOGGED_OUT,
            mapOf(AnalyticsKey.UNDELIVERED_PURCHASES to 2, AnalyticsKey.TRIGGER to "user", AnalyticsKey.AMOUNT to 1.5, AnalyticsKey.SUCCESS to true),
        )
        assertEquals("logged_out", event.name.value)
        // Values keep their original types (Int, String, Double, Boolean); only the keys turn into
        // strings.
        assertEquals(mapOf("undelivered_purchases" to 2, "trigger" to "user", "amount" to 1.5, "success" to true), event.parameters)
    }

    @Test
    fun aValueOfTheWrongTypeIsRefused() {
        assertThrows(IllegalArgumentException::class.java) {
            // TABS_COUNT does not accept a String, so "3" is refused rather than parsed.
            AnalyticsEvent(AnalyticsEventType.TAB_OPENED, mapOf(AnalyticsKey.TABS_COUNT to "3"))
        }
        // An Int for a NUMBER key and a non-finite double are refused too.
        assertThrows(IllegalArgumentException::class.java) {
            // AMOUNT accepted 1.5 in the first test, so the Int here is not widened to the
            // declared type.
            AnalyticsEvent(AnalyticsEventType.PROMO_CODE_REDEEMED, mapOf(AnalyticsKey.AMOUNT to 100))
        }
        assertThrows(IllegalArgumentException::class.java) {
            AnalyticsEvent(AnalyticsEventType.PROMO_CODE_REDEEMED, mapOf(AnalyticsKey.AMOUNT to Double.NaN))
        }
    }
}
