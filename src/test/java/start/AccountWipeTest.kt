/*
 * Fills purchase records and per-account preference keys for accounts 3 and 4, plus one push key
 * tied to no account. It then runs AccountDataCleaner.runCleanup(3) and checks that only account
 * 4's records and keys remain. The test gives the cleaner its stores through seven properties
 * before the run. The preference-backed stores share one DataStore file, and the records live in
 * an in-memory Room database. close cancels the scope first and then closes the databases and
 * deletes the directory.
 */
package start

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.api.ApiFactory
import app.assistant2.AssistantChatImporter
import app.assistant2.FileStore
import app.assistant2.ServiceHolder
import app.cashback3.CashbackPreferences
import app.gating.NotificationGate
import app.notifications.PushTokenStore
import app.purchase.CoreModule
import app.purchase.PageSync
import app.purchase.PurchaseDatabase
import app.purchase.PurchaseFlowRepository
import app.sync.AccountDataCleaner
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import prefkeys.CardPreferenceKeys
import purchases.PurchasePayload
import purchases.PurchaseRecord
import ru.misaria.android.browser.data.BrowserDatabase_Impl

/** The account wipe after a deletion (job 25): the helper filled as ServiceFactory2 index 17 fills it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountWipeTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val dir = Files.createTempDirectory("wipe").toFile()
    /**
     * Scope for the DataStore and the chat importer; close cancels and joins it before the files
     * are deleted.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val prefs = PreferenceDataStoreFactory.create(scope = scope) { File(dir, "p.preferences_pb") }
    /**
     * allowMainThreadQueries lets the purchase database be used from the test thread.
     */
    private val purchasesDb = Room.inMemoryDatabaseBuilder(app) { PurchaseDatabase() }.allowMainThreadQueries().build()
    private val browserDb = Room.inMemoryDatabaseBuilder(app) { BrowserDatabase_Impl() }.build()
    private val records = PageSync(purchasesDb.records(), CoreModule(app))
    private val chats = AssistantChatImporter(ServiceHolder(browserDb), FileStore(File(dir, "browser_state.json")), prefs, scope)

    @After
    fun close() {
        // Joining waits for the DataStore and importer coroutines to end, so nothing writes into
        // the directory while it is removed.
        runBlocking { scope.coroutineContext[Job]!!.cancelAndJoin() }
        purchasesDb.close()
        browserDb.close()
        dir.deleteRecursively()
    }

    /**
     * This key is not scoped to an account, yet it is missing from the keys left after cleaning
     * account 3.
     */
    private val pushKey = stringPreferencesKey("push_token_last_sent")

    @Test
    fun cleanupRemovesOnlyTheDeletedAccountsData() = runBlocking {
        for (account in listOf(3, 4)) {
            // Both accounts use the same page key, so only the account argument tells their
            // records apart.
            records.savePage(account, "ozon.ru|1", PurchaseRecord(PurchasePayload("ozon.ru", "1", "2000"), 5L, null, emptyList()))
            prefs.edit {
                it[stringPreferencesKey("purchase_flow_state_$account")] = "{}"
                it[stringPreferencesKey("order_refresh_${account}_42")] = "1"
                // The key for account 4 is named cashback_card_set_4, as the expected leftover set
                // shows.
                it[CardPreferenceKeys.cardSetKey(account)] = setOf("card")
                it[stringPreferencesKey("card_application_$account")] = "sent"
            }
        }
        prefs.edit { it[pushKey] = "{}" }
        val cleaner = AccountDataCleaner()
        cleaner.processor = records
        cleaner.taskExecutor = PurchaseFlowRepository(prefs)
        cleaner.foregroundProcessor = ApiFactory(prefs)
        cleaner.database = CashbackPreferences(prefs)
        cleaner.workSpecDao = NotificationGate(prefs)
        cleaner.cleanupSteps = PushTokenStore(prefs)
        cleaner.appContext = chats

        // Cleans account 3 only.
        cleaner.runCleanup(3)

        assertEquals(emptyMap<String, PurchaseRecord>(), records.loadPages(3))
        assertEquals(setOf("ozon.ru|1"), records.loadPages(4).keys)
        // The chat importer's own flag is not account data; it may land at any time.
        val left = prefs.data.first().asMap().keys.map { it.name }.toSet() - "assistant_chats_imported"
        assertEquals(
            setOf("purchase_flow_state_4", "order_refresh_4_42", "cashback_card_set_4", "card_application_4"),
            left,
        )
    }
}
