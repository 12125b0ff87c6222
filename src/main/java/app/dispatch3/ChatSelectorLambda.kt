/*
 * Bundles many unrelated one-argument functions behind one class, where the constructor's kind
 * picks which branch invoke runs: kinds 0 to 28 each have a branch, and any other kind uses the
 * fallback. Each branch casts p1 to the type it expects, so an argument of the wrong type throws.
 * The branches cover composition-local lookups, packing two floats into a Long and back,
 * statements on the chats table, event checks on JSON lines, context unwrapping and string
 * formatting. Nothing is kept between calls except kind.
 */
package app.dispatch3

import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.CompositionLocalAccessorScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavOptionsBuilder
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import app.actions.ActionItem
import app.assistant2.ChatEntity
import app.content.ContentItem
import app.data.DataItem
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

class ChatSelectorLambda(val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val scope = p1 as CompositionLocalAccessorScope
                with(scope) {
                    val context = LocalContext.currentValue
                    val density = LocalDensity.currentValue
                    val config = LocalOverscrollConfiguration.currentValue
                    return if (config != null) {
                        GlowOverscrollFactory(context, density, config.glowColor, config.drawPadding)
                    } else {
                        null
                    }
                }
            }
            1 -> {
                s2.v_2.c(p1 as SemanticsPropertyReceiver, s2.g_2.c)
                return Unit
            }
            2 -> {
                val value = p1 as Int
                return ScrollPositionState(value)
            }
            3 -> {
                val offset = p1 as r1.b_2
                // packed holds two Float bit patterns: the high 32 bits are the first value and
                // the low 32 bits are the second.
                val packed = offset.a
                // Both halves NaN marks the unspecified value
                return if ((packed and 0x7fffffff7fffffffL) != 9205357640488583168L) {
                    o.l_2(
                        Float.fromBits((packed shr 32).toInt()),
                        Float.fromBits((offset.a and 0xffffffffL).toInt())
                    )
                } else {
                    q0.q0_2.a
                }
            }
            4 -> {
                val vector = p1 as o.l_2
                val first = vector.a
                val second = vector.b
                val high = first.toRawBits().toLong()
                // Masking the low half stops sign extension: -1.0f has raw bits 0xBF800000, which
                // toLong widens to 0xFFFFFFFFBF800000, and without the mask the OR would fill the
                // high half with ones.
                return r1.b_2((second.toRawBits().toLong() and 0xffffffffL) or (high shl 32))
            }
            5 -> {
                val value = p1 as Long
                return q0.z0_2(value)
            }
            6 -> {
                val builder = p1 as JsonBuilder
                builder.b = true
                return Unit
            }
            7 -> {
                val connection = p1 as SQLiteConnection
                // Newest chats come first, and an empty table returns an empty list.
                val statement = connection.prepare("SELECT * FROM chats ORDER BY updatedAt DESC")
                try {
                    // Indexes are looked up once by name. A missing column throws, and the finally
                    // block still closes the statement.
                    val idIndex = getColumnIndexOrThrow(statement, "id")
                    val updatedAtIndex = getColumnIndexOrThrow(statement, "updatedAt")
                    val chatIndex = getColumnIndexOrThrow(statement, "chat")
                    val list = ArrayList<ChatEntity>()
                    while (statement.step()) {
                        val id = statement.getText(idIndex)
                        val updatedAt = statement.getLong(updatedAtIndex)
                        val chat = statement.getText(chatIndex)
                        // ChatEntity takes the id, then the chat text, then the timestamp, which
                        // is not the order of the column lookups above.
                        list.add(ChatEntity(id, chat, updatedAt))
                    }
                    return list
                } finally {
                    statement.close()
                }
            }
            8 -> {
                val connection = p1 as SQLiteConnection
                // Keeps only the newest rows by updatedAt: with 130 chats and a limit of 100 the
                // 30 oldest are deleted, and with 80 chats nothing is deleted.
                val statement = connection.prepare(
                    "DELETE FROM chats WHERE id NOT IN (SELECT id FROM chats ORDER BY updatedAt DESC LIMIT ?)"
                )
                val limit = 100L
                try {
                    // SQLite parameters are 1-based, so index 1 binds the single placeholder, and
                    // one step runs the whole DELETE.
                    statement.bindLong(1, limit)
                    statement.step()
                } finally {
                    statement.close()
                }
                return Unit
            }
            9 -> {
                val connection = p1 as SQLiteConnection
                val statement = connection.prepare("DELETE FROM chats")
                try {
                    statement.step()
                } finally {
                    statement.close()
                }
                return Unit
            }
            10 -> {
                val builder = p1 as JsonBuilder
                builder.b = true
                return Unit
            }
            11 -> {
                val line = p1 as String
                // Text that is not valid JSON, or JSON that is not an object, becomes null, and
                // the branch then returns false.
                val json = runCatching { Json.parseToJsonElement(line) as? JsonObject }.getOrNull()
                val events = setOf("summary_done", "error")
                // True when the line's "event" field names one of the events above
                val event = json?.get("event") as? JsonPrimitive
                // A JSON null or a non-primitive event value also gives null, and null is never in
                // the set, so {"event":[1]} returns false.
                return event?.contentOrNull in events
            }
            12 -> {
                val line = p1 as String
                val json = runCatching { Json.parseToJsonElement(line) as? JsonObject }.getOrNull()
                // This is the same check as kind 11 but with complete in place of summary_done, so
                // {"event":"summary_done"} returns false here.
                val events = setOf("complete", "error")
                val event = json?.get("event") as? JsonPrimitive
                return event?.contentOrNull in events
            }
            13 -> {
                // Kinds 13 to 15 only cast their argument and return Unit, so an argument of
                // another type throws.
                p1 as ActionItem
                return Unit
            }
            14 -> {
                p1 as SemanticsPropertyReceiver
                return Unit
            }
            15 -> {
                p1 as Int
                return Unit
            }
            16 -> {
                val context = p1 as Context
                // Unwraps exactly one ContextWrapper layer, and a context that is not a wrapper
                // gives null. Kind 17 does the same.
                return if (context is ContextWrapper) context.baseContext else null
            }
            17 -> {
                val context = p1 as Context
                return if (context is ContextWrapper) context.baseContext else null
            }
            18 -> {
                p1 as CreationExtras
                return r4.m_2()
            }
            19 -> {
                val destination = p1 as r4.t_2
                return destination.c
            }
            20 -> {
                val destination = p1 as r4.t_2
                // Only r4.v_2 destinations produce a value, and every other destination yields
                // null.
                return if (destination is r4.v_2) {
                    val nodes = destination.f
                    nodes.x(nodes.b)
                } else {
                    null
                }
            }
            21 -> {
                val builder = p1 as NavOptionsBuilder
                builder.b = true
                return Unit
            }
            22 -> {
                val (key, value) = p1 as Map.Entry<String, Any?>
                // Arrays print their elements instead of their identity: key ids with arrayOf(1,
                // 2) gives "ids : [1, 2]", and a null value gives "ids : null".
                val shown = if (value is Array<*>) value.contentToString() else value
                return "$key : $shown"
            }
            23 -> {
                val builder = p1 as ClassSerialDescriptorBuilder
                // Elements get indices 0 to 4 in the order they are added, so reordering these
                // lines changes each element's index.
                builder.element("JsonPrimitive", rc.q_2(qf.i_2(5)))
                builder.element("JsonNull", rc.q_2(qf.i_2(6)))
                builder.element("JsonLiteral", rc.q_2(qf.i_2(7)))
                builder.element("JsonObject", rc.q_2(qf.i_2(8)))
                builder.element("JsonArray", rc.q_2(qf.i_2(9)))
                return Unit
            }
            24 -> {
                val entry = p1 as Map.Entry<String, JsonElement>
                val key: String = entry.key
                val value: JsonElement = entry.value
                val sb = StringBuilder()
                // sc.z_2.a writes the key before the colon, and the value is appended through its
                // toString.
                sc.z_2.a(sb, key)
                return sb.append(':').append(value).toString()
            }
            25 -> {
                return (p1 as ContentItem).value
            }
            26 -> {
                val match = p1 as MatchResult
                // Reads capture group 1, so the regex needs at least one group, and an unmatched
                // optional group gives an empty string. For example, " **Title**`" trims to
                // "Title", while inner markers such as the one in "a_b" stay.
                return match.groupValues[1].trim(' ', '\t', '*', '_', '`')
            }
            27 -> {
                val text = p1 as String
                return !text.isBlank() && !text.startsWith("http", ignoreCase = true)
            }
            28 -> {
                return (p1 as DataItem).value
            }
            else -> {
                // Every kind outside 0 to 28, negative values included, ends up here.
                val scope = p1 as CompositionLocalAccessorScope
                with(scope) {
                    // Leanback marks a TV device
                    return if (!LocalContext.currentValue.packageManager.hasSystemFeature("android.software.leanback")) {
                        s.b_2.c
                    } else {
                        s.e_2.b
                    }
                }
            }
        }
    }
}
