package notify

import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import app.cashback3.PurchaseSyncService
import app.notifications.ReminderScheduleStore
import app.notify.ListItem
import app.notify.ListState
import app.notify.PlannedReminder
import app.notify.ReminderKind
import app.sync.AppContainer
import com.vffin.browsershell.BuildConfig
import java.net.URI
import java.time.Instant
import java.time.ZoneOffset
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.Shadows.shadowOf
import ru.misaria.android.app.BrowserApplication
import ru.misaria.android.shared.notifications.data.ReminderWorker
import session.SessionRepository
import stubs.server.StandInServer

/**
 * Job 40: the app plans the daily-bonus reminder and runs it as WorkManager work through its worker factory.
 * The app is created after the stand-in listens, so the app's start reaches it.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class ReminderWorkerTest {
    private val app by lazy { ApplicationProvider.getApplicationContext<BrowserApplication>() }
    private val container get() = app.get() as AppContainer
    private val manager by lazy { app.getSystemService(NotificationManager::class.java)!! }
    private val zone = TimeZone.getDefault()
    private lateinit var server: StandInServer
    private lateinit var service: PurchaseSyncService
    private lateinit var schedule: ReminderScheduleStore
    private lateinit var owner: String

    @Before
    fun setUp() = runBlocking {
        server = StandInServer(URI(BuildConfig.API_BASE_URL).port).start()
        // The notification's tap opens the package's launch intent.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        shadowOf(app.packageManager).addResolveInfoForIntent(
            launch,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = app.packageName; name = "Launcher" } },
        )
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
        val session = container.timeSource.get() as SessionRepository
        session.signInWithEmail("buyer@example.com", null)
        val code = Json.parseToJsonElement(
            OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:${server.port}/debug/last-code?email=buyer@example.com").build())
                .execute().use { it.body!!.string() },
        ).jsonObject.getValue("code").jsonPrimitive.content
        session.confirmEmail("buyer@example.com", code) { _, _ -> }
        owner = "${session.currentUser().id}:real"
        service = container.billingClient.get() as PurchaseSyncService
        @Suppress("UNCHECKED_CAST")
        schedule = ReminderScheduleStore(container.logger.get() as DataStore<Preferences>)
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("varioqub.flag.daily_bonus_reminder")
        TimeZone.setDefault(zone)
    }

    /** Runs the main looper until [value] gives something. */
    private fun <T : Any> await(value: suspend () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            runBlocking { value() }?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** The cashback reload, off the main thread while the main looper runs: the start's own reload resumes there. */
    private fun reload() {
        val done = CoroutineScope(Dispatchers.IO).async { service.refresh(force = true) }
        await { done.takeIf { it.isCompleted } }
    }

    @Test
    fun freshBonusOfASignedInAccountIsPlannedAndShownWhenDue() {
        // The Varioqub stand-in's flag: the account is in the reminder experiment.
        System.setProperty("varioqub.flag.daily_bonus_reminder", "on")
        reload()
        // The zone changes to one where it is 10 o'clock, so today's noon is ahead; the system tells the app.
        val hours = (34 - Instant.now().atOffset(ZoneOffset.UTC).hour) % 24
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(if (hours > 12) hours - 24 else hours)))
        app.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED).setPackage(app.packageName))
        val planned = await { schedule.load().items.singleOrNull() }
        assertEquals(owner, planned.owner)
        assertEquals(ReminderKind.DAILY_BONUS, planned.entry.kind)

        val work = await { WorkManager.getInstance(app).getWorkInfosForUniqueWork(planned.entry.id).get().singleOrNull() }
        // Noon comes: the reminder's time is past and WorkManager's delay is met.
        runBlocking { schedule.update { s -> s.copy(items = s.items.map { it.copy(entry = it.entry.copy(at = Instant.now().minusSeconds(60))) }) } }
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(work.id)
        val posted = await { shadowOf(manager).allNotifications.singleOrNull() }
        assertEquals("local_reminders", posted.channelId)
        assertEquals("Ежедневный бонус", shadowOf(posted).contentTitle)
        val stored = await { schedule.load().takeIf { it.items.isEmpty() } }
        assertEquals(listOf(ReminderKind.DAILY_BONUS), stored.shown.map { it.kind })
    }

    @Test
    fun bonusAlreadyClaimedTodayIsNotReminded() = runBlocking {
        val due = PlannedReminder(
            "reminder.daily_bonus.due", ReminderKind.DAILY_BONUS, Instant.now().minusSeconds(60),
            "Ежедневный бонус", "Сегодня 1-й день — заберите 5 ₽.", "shopperapp://cashback",
        )
        schedule.update { ListState(Instant.now(), owner, listOf(ListItem(due, owner, "nonce-1")), emptyList(), null) }
        reload()
        service.claimDailyBonus()

        val worker = TestListenableWorkerBuilder<ReminderWorker>(app)
            .setWorkerFactory(app.workManagerConfiguration.workerFactory)
            .setInputData(workDataOf("id" to "reminder.daily_bonus.due", "owner" to owner, "nonce" to "nonce-1"))
            .build()
        assertEquals(ListenableWorker.Result.success(), worker.doWork())

        assertTrue(shadowOf(manager).allNotifications.isEmpty())
        assertEquals(1, schedule.load().items.size)
    }
}
