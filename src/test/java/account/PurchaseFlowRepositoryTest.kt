package account

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import app.purchase.PurchaseFlowRepository
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import purchases.PendingCheckout
import purchases.PurchaseFlowState

/** Purchase-flow ledger per account: guest state moves to the account, later writes follow it, sign-out drops it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PurchaseFlowRepositoryTest {
    private lateinit var dir: File
    private lateinit var repo: PurchaseFlowRepository

    @Before
    fun setUp() {
        dir = Files.createTempDirectory("flow").toFile()
        repo = PurchaseFlowRepository(PreferenceDataStoreFactory.create { File(dir, "p.preferences_pb") })
    }

    @After
    fun tearDown() {
        dir.deleteRecursively()
    }

    private fun state(shop: String, order: String) = PurchaseFlowState(reportedOrderKeys = mapOf(shop to setOf(order)))

    @Test
    fun guestLedgerMergesIntoTheAccountAndLaterWritesFollowIt() = runBlocking {
        repo.saveState(5, state("wb", "g1"))
        repo.saveState(9, state("ozon", "u1"))
        repo.putIndex(5, 9)
        assertEquals(mapOf("wb" to setOf("g1"), "ozon" to setOf("u1")), repo.loadState(9).reportedOrderKeys)
        assertEquals(PurchaseFlowState(), repo.loadState(5))

        repo.saveState(5, state("wb", "g2"))
        assertEquals(setOf("g2"), repo.loadState(9).reportedOrderKeys["wb"])

        repo.removeEntries(9)
        assertEquals(PurchaseFlowState(), repo.loadState(9))
        // The guest key no longer points at the removed account.
        repo.saveState(5, state("wb", "g3"))
        assertEquals(setOf("g3"), repo.loadState(5).reportedOrderKeys["wb"])
    }

    @Test
    fun mergeUnitesReportedKeysOfOneShopAndKeepsTheNewestCheckouts() = runBlocking {
        fun checkout(at: Long) = PendingCheckout(amount = "$at", at = at)
        repo.saveState(5, PurchaseFlowState(awaiting = mapOf("t|wb" to listOf(checkout(1), checkout(2))), reportedOrderKeys = mapOf("wb" to setOf("g1"))))
        repo.saveState(9, PurchaseFlowState(awaiting = mapOf("t|wb" to listOf(checkout(3), checkout(4))), reportedOrderKeys = mapOf("wb" to setOf("u1"))))
        repo.putIndex(5, 9)
        val merged = repo.loadState(9)
        assertEquals(mapOf("wb" to setOf("g1", "u1")), merged.reportedOrderKeys)
        assertEquals(listOf(2L, 3L, 4L), merged.awaiting.getValue("t|wb").map { it.timestamp })
    }

    @Test
    fun unreadableStoredJsonFallsBackToDefault() {
        assertEquals(PurchaseFlowState(), repo.decodeState("{not json"))
        assertEquals(PurchaseFlowState(), repo.decodeState(null))
    }
}
