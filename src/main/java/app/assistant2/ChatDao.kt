/*
 * Implements the chat-table reads and writes as suspend extensions on ServiceHolder. Each one runs
 * a single statement through Room's performSuspending on the holder's client. The two flags select
 * a read-only call without a transaction for getAll, and a writing call inside a transaction for
 * the deletes and the upsert. Every prepared statement is closed in a finally block, so a failing
 * step or column lookup does not leave it open.
 */
package app.assistant2

import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.execSQL

// The chat-table calls AssistantChatImporter makes on its Room DAO holder; the queries are the ones
// of app.dispatch3.ChatSelectorLambda kinds 7 to 9, plus a delete by id.

/** Every stored chat, newest first. */
suspend fun ServiceHolder.getAll(): List<ChatEntity> =
    performSuspending(client, true, false) { connection ->
        val statement = connection.prepare("SELECT * FROM chats ORDER BY updatedAt DESC")
        try {
            // Columns are looked up by name, so the column order of SELECT * does not matter. A
            // missing column throws before any row is read.
            val idIndex = getColumnIndexOrThrow(statement, "id")
            val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAt")
            val chatIndex = getColumnIndexOrThrow(statement, "chat")
            val list = ArrayList<ChatEntity>()
            while (statement.step()) {
                // Rows arrive in query order, largest updatedAt first. The constructor takes id,
                // chat, updatedAt, which is not the order of the index lookups above.
                list.add(ChatEntity(statement.getText(idIndex), statement.getText(chatIndex), statement.getLong(updatedAtIndex)))
            }
            list
        } finally {
            statement.close()
        }
    }

/** Keeps the 100 newest chats. */
suspend fun ServiceHolder.trimChats() {
    // Deletes every row whose id is not among the 100 with the largest updatedAt. With 100 rows or
    // fewer, nothing is removed. Ties at the hundredth place are settled by SQLite's ordering.
    performSuspending(client, false, true) { connection ->
        val statement = connection.prepare(
            "DELETE FROM chats WHERE id NOT IN (SELECT id FROM chats ORDER BY updatedAt DESC LIMIT ?)"
        )
        try {
            statement.bindLong(1, 100L)
            statement.step()
        } finally {
            statement.close()
        }
    }
}

suspend fun ServiceHolder.deleteAll() {
    performSuspending(client, false, true) { connection -> connection.execSQL("DELETE FROM chats") }
}

suspend fun ServiceHolder.deleteById(id: String) {
    performSuspending(client, false, true) { connection ->
        val statement = connection.prepare("DELETE FROM chats WHERE id = ?")
        try {
            statement.bindText(1, id)
            statement.step()
        } finally {
            statement.close()
        }
    }
}

suspend fun ServiceHolder.upsertAll(entities: List<ChatEntity>) {
    performSuspending(client, false, true) { connection -> pipeline.upsert(connection, entities) }
}
