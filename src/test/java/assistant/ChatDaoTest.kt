/*
 * Exercises the chat DAO functions on an in-memory Room database: upsert, reading newest first,
 * trimming, deleting one row and deleting all rows. The chats table is first created by hand with
 * id as its primary key, and every later step depends on that schema.
 */
package assistant

import android.app.Application
import androidx.room.Room
import androidx.room.util.performSuspending
import androidx.sqlite.execSQL
import androidx.test.core.app.ApplicationProvider
import app.assistant2.ChatEntity
import app.assistant2.ServiceHolder
import app.assistant2.deleteAll
import app.assistant2.deleteById
import app.assistant2.getAll
import app.assistant2.trimChats
import app.assistant2.upsertAll
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.misaria.android.browser.data.BrowserDatabase_Impl

/** Chat storage rows through the chat DAO holder, on a Room database given a chats table. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatDaoTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Application>()) {
        BrowserDatabase_Impl()
    }.build()
    private val dao = ServiceHolder(db)

    @After fun close() = db.close()

    @Test
    fun chatRowsUpsertReadNewestFirstTrimAndDelete() = runBlocking {
        // Runs as a writable suspending transaction, so the table exists before the first upsert.
        performSuspending(db, false, true) { c ->
            c.execSQL("CREATE TABLE IF NOT EXISTS `chats` (`id` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `chat` TEXT NOT NULL, PRIMARY KEY(`id`))")
        }
        // 102 rows with updatedAt 1 to 102 are two more than the 100 the trim keeps.
        dao.upsertAll((1..102).map { ChatEntity("c$it", "{\"n\":$it}", it.toLong()) })
        // an upsert of an existing id replaces the row
        dao.upsertAll(listOf(ChatEntity("c1", "{\"n\":0}", 1000L)))
        // c1's new updatedAt of 1000 is now the largest, so it reads first.
        assertEquals(ChatEntity("c1", "{\"n\":0}", 1000L), dao.getAll().first())
        dao.trimChats()
        val kept = dao.getAll()
        assertEquals(100, kept.size)
        // The trim drops the two oldest rows, c2 and c3 (updatedAt 2 and 3). It keeps c1 (1000),
        // then c102 down to c4.
        assertEquals(listOf("c1", "c102"), kept.take(2).map { it.id })
        dao.deleteById("c1")
        assertEquals(99, dao.getAll().size)
        dao.deleteAll()
        assertEquals(emptyList<ChatEntity>(), dao.getAll())
    }
}
