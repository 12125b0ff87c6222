/*
 * Bundles many small one-argument functions that each close over one string, with kind choosing at
 * call time which one runs. Each branch casts the argument to the type it expects, such as a
 * SemanticsPropertyReceiver, MutablePreferences, SQLiteConnection, OrderStatus, String, Map or
 * MatchResult, so passing the wrong type for a kind throws a cast exception. The semantics kinds
 * set descriptions, pane titles, roles and live regions. The connection kinds prepare one
 * statement, bind the string as its only parameter, step and close it. The rest compare or look up
 * and return a Boolean or a value.
 */
package app.data.query

import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.traversalIndex
import androidx.sqlite.SQLiteConnection
import purchases.OrderStatus
import androidx.datastore.preferences.core.MutablePreferences
import app.settings.SettingsStore
import app.text.KeyNormalizer


/** A lambda capturing a single string; the kind selects what it does with its argument. */
internal class DatabaseQueryLambda(val value: String, val kind: Int) : (Any?) -> Any? {

    /**
     * Fixes kind to 1, so an instance built this way writes its string into preferences when
     * invoked.
     */
    constructor(store: SettingsStore, value: String) : this(value, 1)

    /**
     * The result type depends on kind: Unit for semantics and deletes, null for the preferences
     * write, Boolean for comparisons and counts, a list, a Long or null, or a map value.
     */
    override fun invoke(p1: Any?): Any? =
        when (kind) {
            // Kinds 0, 2, 3, 4, 7, 16 and 21 behave identically: they only set the content
            // description and leave role and other properties untouched.
            0 -> {
                val description = value
                val selector = p1 as SemanticsPropertyReceiver
                selector.contentDescription = description
                Unit
            }
            // The key is set before applyValue runs on the same editor, and this branch returns
            // null rather than Unit.
            1 -> {
                val value2 = value
                val editor = p1 as MutablePreferences
                editor.set(SettingsStore.VALUE_KEY, value2)
                SettingsStore.applyValue(editor, value2)
                null
            }
            2, 3, 4, 7, 16, 21 -> {
                val description = value
                val selector = p1 as SemanticsPropertyReceiver
                selector.contentDescription = description
                Unit
            }
            // SQLite parameters are 1-based, so the string is bound at index 1. A single step runs
            // the delete, and finally closes the statement even when binding or stepping throws.
            5 -> {
                val key = value
                val connection = p1 as SQLiteConnection
                val statement = connection.prepare("DELETE FROM bookmarks WHERE url = ?")
                try {
                    statement.bindText(1, key)
                    statement.step()
                    Unit
                } finally {
                    statement.close()
                }
            }
            // Same pattern as kind 5, but the id is bound as text.
            6 -> {
                val key = value
                val connection = p1 as SQLiteConnection
                val statement = connection.prepare("DELETE FROM tabs WHERE id = ?")
                try {
                    statement.bindText(1, key)
                    statement.step()
                    Unit
                } finally {
                    statement.close()
                }
            }
            // Uses ==, so it is a plain equality check on the captured string.
            8 -> (p1 as OrderStatus).orderId == value

            // Case-sensitive prefix test on the string plus a bar. For example, "abc" matches
            // "abc|1" but not "abcd|1" or a bare "abc".
            9 -> (p1 as String).startsWith(value + "|", false)

            10 -> {
                val description = value
                val selector = p1 as SemanticsPropertyReceiver
                selector.contentDescription = description
                selector.role = Role.Image
                Unit
            }
            11 -> {
                // getValue throws NoSuchElementException when the key is absent; a key that is
                // present but mapped to null yields null.
                val key = value
                (p1 as Map<String, *>).getValue(key)
            }
            12 -> {
                val key = value
                val connection = p1 as SQLiteConnection
                val statement = connection.prepare("DELETE FROM chats WHERE id = ?")
                try {
                    statement.bindText(1, key)
                    statement.step()
                    Unit
                } finally {
                    statement.close()
                }
            }
            13 -> {
                val resolved = p1 as MatchResult
                // Requires the regex to have at least two groups; an unmatched group gives an
                // empty string here.
                val subject = resolved.groupValues[2]

                // Either text is used as it is when already normalized, else its parsed form.
                fun identity(body: String): String? =
                    when {
                        KeyNormalizer.isNormalized(body) -> body
                        else -> KeyNormalizer.parse(body)?.normalized
                    }

                val candidate = value
                // True only when both texts reduce to the same non-null form. If both fail to
                // parse, null equals null, and the second check turns that into false.
                identity(subject) == identity(candidate) && identity(candidate) != null
            }

            // Accepts a null argument and then yields false, whereas kind 14 casts to a non-null
            // String and throws on null.
            15 -> (p1 as String?) == value

            14 -> {
                val value2 = value
                (p1 as String) == value2
            }
            17 -> {
                val identifier = value
                val selector = p1 as SemanticsPropertyReceiver
                selector.paneTitle = identifier
                Unit
            }
            18 -> {
                val identifier = value
                val selector = p1 as SemanticsPropertyReceiver
                selector.contentDescription = identifier
                // Same as kind 10: description plus Role.Image.
                selector.role = Role.Image
                Unit
            }
            19 -> {
                val identifier = value
                val selector = p1 as SemanticsPropertyReceiver
                selector.paneTitle = identifier
                // Sets the pane title and also a traversal index of 0, which orders this node
                // among its siblings for accessibility traversal.
                selector.traversalIndex = 0.0f
                Unit
            }
            20 -> {
                val value2 = value
                val selector = p1 as SemanticsPropertyReceiver
                // Assertive asks accessibility services to announce changes at once, interrupting
                // current speech.
                selector.liveRegion = LiveRegionMode.Assertive
                selector.paneTitle = value2
                Unit
            }
            22 -> {
                val chunk = p1 as String
                // A blank chunk replaces the text only when it is at least as long; any other chunk is appended.
                if (chunk.isBlank()) {
                    // Example with value "ab": a chunk of two spaces returns the spaces, one space
                    // returns "ab", and "c" returns "abc".
                    if (chunk.length >= value.length) chunk else value
                } else {
                    value + chunk
                }
            }

            // Collects every work_spec_id that lists this id as a prerequisite; the list is empty
            // when there are none.
            23 -> {
                val workSpecId = value
                val connection = p1 as SQLiteConnection
                val sql = "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?"
                val statement = connection.prepare(sql)
                try {
                    statement.bindText(1, workSpecId)
                    val result = ArrayList<String>()
                    while (statement.step()) result.add(statement.getText(0))
                    result
                } finally {
                    statement.close()
                }
            }
            24 -> {
                val value2 = value
                val connection = p1 as SQLiteConnection
                val sql = "SELECT COUNT(*)>0 FROM dependency WHERE prerequisite_id=?"
                val statement = connection.prepare(sql)
                try {
                    statement.bindText(1, value2)
                    // The query yields 0 or 1, which is turned into a Boolean; if no row is
                    // returned the result is false.
                    if (statement.step()) (statement.getLong(0).toInt() != 0) else false
                } finally {
                    statement.close()
                }
            }
            // True when no prerequisite of this work spec has a state other than 2. A spec with no
            // dependency rows counts 0 and therefore gives true.
            25 -> {
                val workSpecId = value
                val connection = p1 as SQLiteConnection
                val statement =
                    connection.prepare(
                        "SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)"
                    )
                try {
                    statement.bindText(1, workSpecId)
                    if (statement.step()) (statement.getLong(0).toInt() != 0) else false
                } finally {
                    statement.close()
                }
            }
            26 -> {
                val key = value
                val connection = p1 as SQLiteConnection
                val sql = "SELECT long_value FROM Preference where `key`=?"
                val statement = connection.prepare(sql)
                try {
                    statement.bindText(1, key)
                    // Returns null both when no row matches the key and when long_value is NULL,
                    // so a NULL column is not read as a number.
                    val result = if (statement.step() && !statement.isNull(0)) statement.getLong(0) else null
                    result
                } finally {
                    statement.close()
                }
            }
            27 -> {
                val workSpecId = value
                val connection = p1 as SQLiteConnection
                // Runs a single delete of every SystemIdInfo row for the work spec and returns
                // Unit.
                val statement = connection.prepare("DELETE FROM SystemIdInfo where work_spec_id=?")
                try {
                    statement.bindText(1, workSpecId)
                    statement.step()
                    Unit
                } finally {
                    statement.close()
                }
            }
            28 -> {
                val workSpecId = value
                val connection = p1 as SQLiteConnection
                // Gathers every name row for the work spec in query order.
                val statement = connection.prepare("SELECT name FROM workname WHERE work_spec_id=?")
                try {
                    statement.bindText(1, workSpecId)
                    val names = ArrayList<String>()
                    while (statement.step()) names.add(statement.getText(0))
                    names
                } finally {
                    statement.close()
                }
            }
            else -> {
                // Reached by kind 29 and by any value with no branch of its own, for example -1 or
                // 100.
                val id = value
                val connection = p1 as SQLiteConnection
                val statement = connection.prepare("DELETE from WorkProgress where work_spec_id=?")
                try {
                    statement.bindText(1, id)
                    statement.step()
                    Unit
                } finally {
                    statement.close()
                }
            }
        }
}
