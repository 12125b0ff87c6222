/*
 * Runs ReminderWorker through ReminderWorkerFactory under Robolectric against a StandInServer,
 * with a real signed-in session and cashback service behind it. setUp signs in by e-mail, reading
 * the confirmation code from the server's debug endpoint. It then builds the factory from the
 * schedule store and the services and stores one DAILY_BONUS reminder, due a minute ago, for that
 * owner. Each test runs the worker with that reminder's id, owner and nonce and checks the posted
 * notifications and the stored schedule. When the bonus is open the reminder is shown and removed;
 * once it is claimed, nothing is posted and the item stays.
 */
package notify

import analytics.AnalyticsEvent
import analytics.AnalyticsSink
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import app.cashback3.CashbackAccountCache
import app.cashback3.CashbackApi
import app.cashback3.CashbackPreferences
import app.cashback3.PurchaseSyncService
import app.device.DeviceInfo
import app.network.ApiClient
import app.network.SessionCookieJar
import app.network.SessionStorage
import app.notifications.NotificationDisplayer
import app.notifications.ReminderScheduleStore
import app.notifications.ReminderWorkerFactory
import app.notify.ListItem
import app.notify.ListState
import app.notify.PlannedReminder
import app.notify.ReminderKind
import app.purchase.PurchaseFlowRepository
import java.io.File
import java.nio.file.Files
import java.time.Instant
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import notifications.NotificationPermission
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rewards.ConfigHolder
import rewards.SettingsProvider
import rewards.TaskRefresher
import ru.misaria.android.shared.notifications.data.ReminderWorker
import session.AuthRepository
import session.SessionRepository
import session.SessionStore
import stubs.server.StandInServer

/** Job 40: the planned daily-bonus reminder runs as WorkManager work through the app's worker factory. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ReminderWorkerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Robolectric's NotificationManager, whose shadow lists every notification the worker posted.
     */
    private val manager = context.getSystemService(NotificationManager::class.java)!!
    private lateinit var server: StandInServer
    private lateinit var dir: File
    private lateinit var service: PurchaseSyncService
    private lateinit var schedule: ReminderScheduleStore
    private lateinit var factory: ReminderWorkerFactory
    /**
     * The signed-in user's id followed by ':real'; the same string is written into the schedule
     * and passed to the worker.
     */
    private lateinit var owner: String

    @Before
    fun setUp() = runBlocking {
        // The notification's tap opens the package's launch intent.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // Registers a launcher activity for this package, so that the launch intent built above
        // resolves under Robolectric.
        shadowOf(context.packageManager).addResolveInfoForIntent(
            launch,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = context.packageName; name = "Launcher" } },
        )
        // The tests read the chosen port back from server.port for both the API client and the
        // debug request.
        server = StandInServer(0).start()
        dir = Files.createTempDirectory("reminders").toFile()
        // One Preferences file serves the session, the cashback preferences and the schedule
        // store, and it is deleted with dir in tearDown.
        val prefs = PreferenceDataStoreFactory.create { File(dir, "browser_preferences.preferences_pb") }
        val api = ApiClient(
            "http://127.0.0.1:${server.port}",
            DeviceInfo("device-1") { null },
            SessionCookieJar(SessionStorage(context)),
            OkHttpClient(),
        )
        // Discards every event; the session and the notification displayer only need somewhere to
        // send them.
        val sink = object : AnalyticsSink {
            override fun trackEvent(event: AnalyticsEvent) {}
        }
        val session = SessionRepository(api, SessionStore(prefs), sink, PurchaseFlowRepository(prefs))
        // Signing in makes the server issue a code for this address, which the next call fetches
        // from its debug endpoint.
        session.signInWithEmail("buyer@example.com", null)
        val code = Json.parseToJsonElement(
            OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:${server.port}/debug/last-code?email=buyer@example.com").build())
                .execute().use { it.body!!.string() },
        ).jsonObject.getValue("code").jsonPrimitive.content
        session.confirmEmail("buyer@example.com", code) { _, _ -> }
        owner = "${session.currentUser().id}:real"
        service = PurchaseSyncService(
            CashbackApi(api, AuthRepository(api, session)),
            api,
            CashbackAccountCache(File(dir, "cashback.json")),
            CashbackPreferences(prefs),
            { session.fetchUser() },
        )
        schedule = ReminderScheduleStore(prefs)
        // Built as BrowserApplication builds the factory it hands to WorkManager.
        factory = ReminderWorkerFactory(
            schedule,
            session,
            ConfigHolder(service),
            TaskRefresher(service),
            SettingsProvider(service),
            NotificationPermission(context),
            NotificationDisplayer(context, sink),
        )
        // Dated sixty seconds before now, so the reminder is already due when the worker runs.
        val due = PlannedReminder(
            "reminder.daily_bonus.due", ReminderKind.DAILY_BONUS, Instant.now().minusSeconds(60),
            "Ежедневный бонус", "Сегодня 1-й день — заберите 5 ₽.", "shopperapp://cashback",
        )
        // The item's id, owner and nonce match the input data that runReminder gives the worker.
        schedule.update { ListState(Instant.now(), owner, listOf(ListItem(due, owner, "nonce-1")), emptyList(), null) }
        // Makes runBlocking return Unit, since a JUnit setup method must return void and update
        // returns the stored state.
        Unit
    }

    @After
    fun tearDown() {
        server.stop()
        dir.deleteRecursively()
    }

    /**
     * Builds the worker through the same factory and calls doWork directly, without WorkManager
     * scheduling it.
     */
    private fun runReminder(): ListenableWorker.Result = runBlocking {
        val worker = TestListenableWorkerBuilder<ReminderWorker>(context)
            .setWorkerFactory(factory)
            .setInputData(workDataOf("id" to "reminder.daily_bonus.due", "owner" to owner, "nonce" to "nonce-1"))
            .build()
        worker.doWork()
    }

    @Test
    fun dueDailyBonusReminderIsShownAndLeavesTheSchedule() = runBlocking {
        assertEquals(ListenableWorker.Result.success(), runReminder())

        // Exactly one notification, on the local_reminders channel, carrying the stored title.
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("local_reminders", posted.channelId)
        assertEquals("Ежедневный бонус", shadowOf(posted).contentTitle)
        val stored = schedule.load()
        // The shown reminder leaves items and is recorded in shown under its kind.
        assertTrue(stored.items.isEmpty())
        assertEquals(listOf(ReminderKind.DAILY_BONUS), stored.shown.map { it.kind })
    }

    @Test
    fun bonusAlreadyClaimedTodayIsNotReminded() = runBlocking {
        // Refreshes from the server and then claims today's bonus there, so the bonus is already
        // claimed when the worker runs.
        service.refresh(force = true)
        service.claimDailyBonus()

        assertEquals(ListenableWorker.Result.success(), runReminder())

        assertTrue(shadowOf(manager).allNotifications.isEmpty())
        // The worker still succeeds, but posts nothing, and the reminder item stays in the
        // schedule.
        assertEquals(1, schedule.load().items.size)
    }
}
