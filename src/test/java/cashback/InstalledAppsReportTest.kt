/*
 * Registers one package with Robolectric's package manager and builds a SessionReporter from
 * StandInCashback's session, API client, DataStore and analytics sink. It then sends the session
 * report three times and reads StandInServer's stored user after each send. The first unforced
 * send stores an installedApps array with that app marked installed. A second unforced send leaves
 * a cleared value null, and a forced send stores the same array again.
 */
package cashback

import android.content.pm.PackageInfo
import app.assistant2.AgentClient
import app.cashback3.AppFingerprintPreferences
import app.cashback3.SessionReporter
import app.cashback3.Tab
import app.network.SessionStorage
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 23: the installed bank-apps report, built as the container builds it, sent to the stand-in once until forced. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class InstalledAppsReportTest {
    private val backend = StandInCashback("apps")

    @After fun close() = backend.close()

    @Test
    fun reportMarksInstalledAppsAndIsResentOnlyWhenForced() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // Makes the package manager report this package as present, which is what sets the
        // matching entry's installed field to "true".
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "ru.ozon.app.android" })
        val reporter = SessionReporter(backend.session, Tab(app), SessionStorage(app), AgentClient(backend.api),
            AppFingerprintPreferences(backend.prefs), backend.sink)

        reporter.sendSessionReport(false)
        // single() requires that the first report produced exactly one user on the server.
        val user = backend.server.state.users.values.single()
        val installed = user.installedApps.toString()
        val ozon = (user.installedApps as JsonArray).map { it as JsonObject }.single { it["scheme"]!!.jsonPrimitive.content == "ozon" }
        assertEquals("true", ozon["installed"]!!.jsonPrimitive.content)

        // Clearing the stored list on the server shows whether the next send posts the report
        // again.
        user.installedApps = null
        reporter.sendSessionReport(false)
        // An unforced send after a successful one posts no report, so the cleared value stays
        // null.
        assertNull(user.installedApps)
        reporter.sendSessionReport(true)
        // The forced report matches the first one as text, since the installed packages have not
        // changed in between.
        assertEquals(installed, user.installedApps.toString())
    }
}
