/*
 * Checks PrefsMigration and CacheMigrationStep, which move old SharedPreferences values and JSON
 * cache files into one Preferences DataStore file through DataStore's migration hooks. Each test
 * opens the store with its migrations and reads data.first(), which runs the migrations before the
 * first value is returned. The store file lives in a temporary directory and its scope is
 * cancelled after each test, so every test starts from an empty store.
 */
package notify

import android.app.Application
import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.migrations.SharedPreferencesMigration
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import app.cashback3.CashbackPreferences
import app.prefs.CacheMigrationStep
import app.prefs.OnboardingPreferences
import app.prefs2.PrefsMigration
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import session.SessionStore

/** Legacy SharedPreferences and cache files move into the preferences DataStore once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrefsMigrationTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val dir: File = Files.createTempDirectory("prefs").toFile()
    /**
     * SupervisorJob keeps one failed child from cancelling the rest; cancelling the scope in
     * tearDown shuts the store down.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val migration = PrefsMigration()

    @After
    fun tearDown() {
        scope.cancel()
        dir.deleteRecursively()
    }

    /**
     * Every store opened here uses the same file name in the temporary directory, and its
     * migrations run on the first read.
     */
    private fun store(migrations: List<DataMigration<Preferences>>) =
        PreferenceDataStoreFactory.create(migrations = migrations, scope = scope) { File(dir, "app.preferences_pb") }

    private fun legacy(name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    @Test
    fun everyLegacyValueIsCopiedWithItsTypeButNoneOverwritesTheStore() = runBlocking {
        // commit writes synchronously, so the values are in place before the migration reads them.
        legacy("legacy").edit().putString("theme", "dark").putInt("launches", 3).putStringSet("tags", setOf("a")).commit()
        // An earlier run of the store wrote "theme" before the migration existed.
        val earlier = CoroutineScope(Dispatchers.IO + Job())
        PreferenceDataStoreFactory.create(scope = earlier) { File(dir, "app.preferences_pb") }
            .edit { it[stringPreferencesKey("theme")] = "light" }
        // DataStore refuses two active instances on one file in the same process, so this store's
        // scope is cancelled and joined before the next one is created.
        earlier.coroutineContext.job.cancelAndJoin()

        val migrated = store(listOf(SharedPreferencesMigration(context, "legacy") { view, p -> migration.migrateAll(view, p) }))
            .data.first()

        // The legacy "dark" did not overwrite the value the store already held.
        assertEquals("light", migrated[stringPreferencesKey("theme")])
        // Int and string-set values keep their types: they read back through int and string-set
        // keys.
        assertEquals(3, migrated[intPreferencesKey("launches")])
        assertEquals(setOf("a"), migrated[stringSetPreferencesKey("tags")])
    }

    @Test
    fun sessionAndCashbackFlagsLandWhereTheirStoresReadThem() = runBlocking {
        legacy("session").edit().putBoolean("real", true).commit()
        legacy("cashback").edit().putBoolean("cardIssueEnabled", true).putStringSet("hidden-declined", setOf("7|2024")).commit()
        val store = store(
            listOf(
                SharedPreferencesMigration(context, "session") { view, p -> migration.migrateRealFlag(view, p) },
                SharedPreferencesMigration(context, "cashback") { view, p -> migration.migrateHiddenDeclined(view, migration.migrateCardIssue(view, p)) },
            ),
        )

        // SessionStore and CashbackPreferences read from the migrated store, which shows each
        // value landed under the key its reader uses.
        assertTrue(SessionStore(store).getWasReal())
        val cashback = CashbackPreferences(store)
        assertTrue(cashback.loadSettings().cardIssueEnabled)
        assertEquals(setOf("7|2024"), cashback.loadHiddenDeclinedCards())
    }

    @Test
    fun cacheFilesMoveOnceAndAnUnreadableOneStoresEmptyRates() = runBlocking {
        val onboarding = File(dir, "onboarding.json").apply { writeText("""{"onboarded":true}""") }
        val rates = File(dir, "rates.json").apply { writeText("not json") }
        val store = store(listOf(CacheMigrationStep(onboarding, 0), CacheMigrationStep(rates, 1)))

        val migrated = store.data.first()
        assertEquals(true, migrated[OnboardingPreferences.ONBOARDING_COMPLETED_KEY])
        // The unreadable rates file still leaves a value: an empty JSON object.
        assertEquals("{}", migrated[CashbackPreferences.shopRates])
        // shouldMigrate on a fresh step over the migrated data gives false, so the onboarding file
        // would not be moved a second time.
        assertFalse(CacheMigrationStep(onboarding, 0).shouldMigrate(migrated) as Boolean)
    }
}
