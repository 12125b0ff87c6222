package cashback.purchases

import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import purchases.CashbackTracker
import purchases.SavedCheckoutAmount
import purchases.ScanResult

class CashbackTrackerTest {
    private val now = 10_000_000L

    private fun checkout(tab: String, amount: String, checkoutPage: Boolean = true) = ScanResult(
        scanError = false,
        domain = "ozon.ru",
        tabId = tab,
        scannedAmount = BigDecimal(amount),
        checkoutPage = checkoutPage,
    )

    @Test
    fun amountsOfAnotherLaunchEstimateTheBonusAndStaleOnesAreDropped() {
        // Launch A records a checkout amount; launch B, started later, estimates from it.
        val first = CashbackTracker(emptySet(), now, "A")
        first.recordScan(checkout("t1", "1500.00"), now)
        val saved = setOf(
            SavedCheckoutAmount(store = "ozon.ru", tab = "t1", amount = "1500.00", launch = "A", at = now),
            // older than 30 minutes: dropped on load
            SavedCheckoutAmount(store = "ozon.ru", tab = "t2", amount = "700", launch = "A", at = now - 31 * 60_000L),
        )
        val second = CashbackTracker(saved, now + 60_000L, "B")
        assertEquals(BigDecimal("1500.00"), second.estimateBonus("ozon.ru", "t1", now + 60_000L))
        // no entry of tab t3: the single remaining store amount is used
        assertEquals(BigDecimal("1.5E+3"), second.estimateBonus("ozon.ru", "t3", now + 60_000L))
        // the amount of this launch never estimates itself
        assertNull(first.estimateBonus("ozon.ru", "t1", now))
        // past the 30-minute window nothing is left
        assertNull(second.estimateBonus("ozon.ru", "t1", now + 30 * 60_000L))
    }

    @Test
    fun disagreeingAmountsDismissedTabsAndOutOfRangeScans() {
        val saved = setOf(
            SavedCheckoutAmount(store = "ozon.ru", tab = "t1", amount = "100", launch = "A", at = now),
            SavedCheckoutAmount(store = "ozon.ru", tab = "t2", amount = "200", launch = "A", at = now),
        )
        val tracker = CashbackTracker(saved, now, "B")
        assertNull(tracker.estimateBonus("ozon.ru", "t3", now))
        tracker.dismissTab("t1")
        assertNull(tracker.estimateBonus("ozon.ru", "t1", now))
        // a checkout page of this launch drops the store's amounts of other launches
        tracker.recordScan(checkout("t2", "0"), now)
        assertNull(tracker.estimateBonus("ozon.ru", "t2", now))
    }
}
