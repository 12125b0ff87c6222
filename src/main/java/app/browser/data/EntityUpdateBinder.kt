/*
 * Fills and supplies the UPDATE statements Room runs for five entity types, and kind chooses the
 * table in both createQuery and bind. Room prepares the SQL text from createQuery and then calls
 * bind once for each entity. So each branch in bind must set its placeholders in the same order as
 * the matching query string.
 */
package app.browser.data

import app.assistant2.ChatEntity
import androidx.room.EntityDeleteOrUpdateAdapter
import app.purchase.PurchaseRecordEntity
import androidx.sqlite.SQLiteStatement

// UPDATE: entity -> SQL fragment
class EntityUpdateBinder(val kind: Int) : EntityDeleteOrUpdateAdapter<Any?>() {

    /**
     * Each branch binds the SET columns first and then the key again for WHERE. The entity must be
     * of the type its kind expects, or the cast throws ClassCastException.
     */
    override fun bind(statement: SQLiteStatement, entity: Any?) {
        when (kind) {
            0 -> {
                // Example: a bookmark ("a", "t", 5) binds a, t, 5 and then a, so the row whose url
                // is a gets rewritten.
                val b = entity as BookmarkEntity
                statement.bindText(1, b.url)
                statement.bindText(2, b.title)
                statement.bindLong(3, b.position)
                statement.bindText(4, b.url)
            }
            1 -> {
                val e = entity as SearchEntity
                statement.bindText(1, e.query)
                statement.bindLong(2, e.usedAt)
                statement.bindText(3, e.query)
            }
            2 -> {
                val t = entity as TabEntity
                statement.bindText(1, t.id)
                statement.bindText(2, t.url)
                statement.bindText(3, t.title)
                statement.bindLong(4, t.position)
                statement.bindText(5, t.id)
            }
            3 -> {
                val c = entity as PurchaseRecordEntity
                // The key is composite, so accountId and orderKey are each bound twice: at 1-2 for
                // SET and at 7-8 for WHERE.
                statement.bindLong(1, c.accountId.toLong())
                statement.bindText(2, c.orderKey)
                statement.bindText(3, c.payload)
                statement.bindLong(4, c.observedAt)
                val sentState = c.sentState
                // A null sentState is written as SQL NULL.
                if (sentState == null) statement.bindNull(5) else statement.bindText(5, sentState)
                statement.bindText(6, c.queue)
                statement.bindLong(7, c.accountId.toLong())
                statement.bindText(8, c.orderKey)
            }
            else -> {
                // Any kind outside 0 to 3 is treated as a chat.
                val ch = entity as ChatEntity
                statement.bindText(1, ch.id)
                statement.bindLong(2, ch.updatedAt)
                statement.bindText(3, ch.chat)
                statement.bindText(4, ch.id)
            }
        }
    }

    override fun createQuery(): String = when (kind) {
        0 -> "UPDATE `bookmarks` SET `url` = ?,`title` = ?,`position` = ? WHERE `url` = ?"
        1 -> "UPDATE `searches` SET `query` = ?,`usedAt` = ? WHERE `query` = ?"
        2 -> "UPDATE `tabs` SET `id` = ?,`url` = ?,`title` = ?,`position` = ? WHERE `id` = ?"
        3 -> "UPDATE `purchase_records` SET `accountId` = ?,`orderKey` = ?,`payload` = ?,`observedAt` = ?,`sentState` = ?,`queue` = ? WHERE `accountId` = ? AND `orderKey` = ?"
        else -> "UPDATE `chats` SET `id` = ?,`updatedAt` = ?,`chat` = ? WHERE `id` = ?"
    }
}
