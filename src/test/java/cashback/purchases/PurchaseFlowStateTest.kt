package cashback.purchases

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import purchases.PendingCheckout
import purchases.PurchaseFlowState

class PurchaseFlowStateTest {
    private val t0 = 1_700_000_000_000L

    @Test
    fun checkoutsAreStampedReplacedAndFoundWithinTheWindow() {
        val state = PurchaseFlowState()
        state.recordPurchase("tab1", "ozon.ru", "100", "CARD", t0)
        // a second tap within 2 minutes replaces the amount and keeps the payment
        state.recordPurchase("tab1", "ozon.ru", "150", null, t0 + 60_000L)
        assertEquals(listOf(PendingCheckout(amount = "150", payment = "CARD", at = t0)), state.awaiting["tab1|ozon.ru"])
        state.recordPurchase("tab1", "ozon.ru", "300", "SBP", t0 + 5 * 60_000L)
        assertEquals("300", state.findRecent(t0 + 6 * 60_000L, "tab1", "ozon.ru", false)!!.amount)
        // outside the 10-minute window only the 24h lookup finds it, with the payment cleared
        assertNull(state.findRecent(t0 + 20 * 60_000L, "tab1", "ozon.ru", false))
        val day = state.findRecent(t0 + 20 * 60_000L, "tab1", "ozon.ru", true)!!
        assertEquals("300", day.amount)
        assertNull(day.payment)
        // an announced entry that ages out is returned once by prune
        assertTrue(state.markReported("tab1", "ozon.ru"))
        assertEquals(listOf("tab1"), state.prune(t0 + 25 * 60 * 60_000L))
        assertTrue(state.awaiting.isEmpty())
    }

    @Test
    fun firstOrderReadOnlySeedsAndTheStateSurvivesItsStoredForm() {
        val state = PurchaseFlowState()
        assertEquals(emptyList<String>(), state.filterUnseen(listOf("1", "2")))
        assertEquals(listOf("3"), state.filterUnseen(listOf("2", "3", "3")))
        state.recordPurchase("t", "wildberries.ru", "99", null, t0)
        state.reportedOrderKeys = mapOf("7" to setOf("wildberries.ru|3"))

        val json = Json.encodeToString(PurchaseFlowState.serializer(), state)
        // checkouts keep their stamp under "at"
        assertTrue(json, json.contains("\"at\":$t0"))
        assertEquals(state, Json.decodeFromString(PurchaseFlowState.serializer(), json))
        assertEquals(PurchaseFlowState(), Json.decodeFromString(PurchaseFlowState.serializer(), "{}"))
    }
}
