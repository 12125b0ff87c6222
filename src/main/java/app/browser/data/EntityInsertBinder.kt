package app.browser.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import androidx.work.impl.model.Preference
import app.assistant2.ChatEntity
import app.purchase.PurchaseRecordEntity

/** The insert half of each upsert pair: kind 0 bookmarks, 1 searches, 2 tabs, 3 purchase records, else chats; kind 6 is WorkManager's preference insert. */
class EntityInsertBinder(val kind: Int) : EntityInsertAdapter<Any?>() {

    override fun createQuery(): String = when (kind) {
        0 -> "INSERT INTO `bookmarks` (`url`,`title`,`position`) VALUES (?,?,?)"
        1 -> "INSERT INTO `searches` (`query`,`usedAt`) VALUES (?,?)"
        2 -> "INSERT INTO `tabs` (`id`,`url`,`title`,`position`) VALUES (?,?,?,?)"
        3 -> "INSERT INTO `purchase_records` (`accountId`,`orderKey`,`payload`,`observedAt`,`sentState`,`queue`) VALUES (?,?,?,?,?,?)"
        6 -> "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)"
        else -> "INSERT INTO `chats` (`id`,`updatedAt`,`chat`) VALUES (?,?,?)"
    }

    override fun bind(statement: SQLiteStatement, entity: Any?) {
        when (kind) {
            0 -> {
                val b = entity as BookmarkEntity
                statement.bindText(1, b.url)
                statement.bindText(2, b.title)
                statement.bindLong(3, b.position)
            }
            1 -> {
                val e = entity as SearchEntity
                statement.bindText(1, e.query)
                statement.bindLong(2, e.usedAt)
            }
            2 -> {
                val t = entity as TabEntity
                statement.bindText(1, t.id)
                statement.bindText(2, t.url)
                statement.bindText(3, t.title)
                statement.bindLong(4, t.position)
            }
            3 -> {
                val c = entity as PurchaseRecordEntity
                statement.bindLong(1, c.accountId.toLong())
                statement.bindText(2, c.orderKey)
                statement.bindText(3, c.payload)
                statement.bindLong(4, c.observedAt)
                val sentState = c.sentState
                if (sentState == null) statement.bindNull(5) else statement.bindText(5, sentState)
                statement.bindText(6, c.queue)
            }
            6 -> {
                val p = entity as Preference
                statement.bindText(1, p.key)
                val value = p.value
                if (value == null) statement.bindNull(2) else statement.bindLong(2, value)
            }
            else -> {
                val ch = entity as ChatEntity
                statement.bindText(1, ch.id)
                statement.bindLong(2, ch.updatedAt)
                statement.bindText(3, ch.chat)
            }
        }
    }
}
