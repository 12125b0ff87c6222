package assistant

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.room.Room
import androidx.room.util.performSuspending
import androidx.sqlite.execSQL
import androidx.test.core.app.ApplicationProvider
import app.assistant2.AssistantChatImporter
import app.assistant2.FileStore
import app.assistant2.ServiceHolder
import app.assistant2.getAll
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.misaria.android.browser.data.BrowserDatabase_Impl

/** Chat storage (job 37): legacy import once, then in-memory changes flushed to the chats table. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatImporterTest {
    private val dir = Files.createTempDirectory("chats").toFile()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Application>()) {
        BrowserDatabase_Impl()
    }.build()
    private val dao = ServiceHolder(db)
    private val prefs = PreferenceDataStoreFactory.create(scope = scope) { File(dir, "p.preferences_pb") }
    private val legacy = File(dir, "browser_state.json")

    private fun importer() = AssistantChatImporter(dao, FileStore(legacy), prefs, scope)

    private suspend fun rows(until: (List<String>) -> Boolean): List<String> = withTimeout(5_000) {
        var ids = dao.getAll().map { it.id }
        while (!until(ids)) { delay(20); ids = dao.getAll().map { it.id } }
        ids
    }

    @After fun close() { runBlocking { scope.coroutineContext[Job]!!.cancelAndJoin() }; db.close(); dir.deleteRecursively() }

    @Test
    fun legacyChatsAreImportedOnceAndChangesReachTheTable() = runBlocking {
        performSuspending(db, false, true) { c ->
            c.execSQL("CREATE TABLE IF NOT EXISTS `chats` (`id` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `chat` TEXT NOT NULL, PRIMARY KEY(`id`))")
        }
        legacy.writeText("""{"tabs":[],"chats":[{"id":"a","title":"","updatedAt":5,"messages":[
            {"role":"user","text":"Найди наушники до 3000"},{"role":"assistant","text":" "}]}]}""")
        val first = importer()
        val loaded = first.chatFlow.first().single()
        // a blank legacy title comes from the first question; the empty reply is dropped
        assertEquals("Найди наушники до 3000", loaded.title)
        assertEquals(1, loaded.messages.size)
        assertEquals(listOf("a"), dao.getAll().map { it.id })

        // a change is written by the importer's own writer loop once signalled
        first.updateAndSignal(Chat(id = "b", title = "Второй", updatedAt = 9))
        assertEquals(listOf("b", "a"), rows { it.size == 2 })
        // a chat removed in memory and marked pending loses its row
        synchronized(first.pendingIds) {
            first.chats.update { it - "a" }
            first.pendingIds.add("a")
        }
        first.signal.trySend(Unit)
        assertEquals(listOf("b"), rows { it == listOf("b") })

        // the legacy file is read only once: a later importer loads the table, not the file
        val second = importer()
        assertEquals(listOf("b"), second.chatFlow.first().map { it.id })
        // reset wipes the table on the next flush
        second.reset()
        assertEquals(emptyList<String>(), rows { it.isEmpty() })
    }
}
