/*
 * Keeps a JSON object on disk that holds the account under "account" plus one raw JSON entry per
 * CashbackSection name, and serves those entries as a fallback when a refresh fails.
 * refreshSection reads the version before it fetches and hands it to updateSection. Results
 * fetched before setAccount switched to another id, or before clear, are then rejected with
 * CancellationException. Each change rewrites the whole object through saveToFile, and OFFERS is
 * never stored or read back.
 */
package app.cashback3

import model.Account
import app.cashback.model.AuthState
import app.cashback.model.CashbackSection
import app.cashback.model.Failed
import app.cashback.model.Found
import app.cashback.model.Outcome
import app.cashback.model.Refreshed
import errors.toAuthState
import kotlinx.coroutines.ensureActive
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

class CashbackAccountCache(
    private val file: File,
) {
    // Bumped whenever the stored account is replaced or cleared, so results of earlier requests are dropped.
    private var version = 0L

    /**
     * The file content is kept only if it parses as an object whose "account" entry yields an
     * Account. Any failure, including a missing file, starts from an empty object.
     */
    private var cache = try {
        Json.parseToJsonElement(file.readText()).jsonObject
            .also { checkNotNull(parseAccount(it["account"])) }
    } catch (ignored: Throwable) {
        JsonObject(emptyMap())
    }

    @Synchronized
    fun readSection(key: CashbackSection, parse: (JsonElement) -> Any): Any? =
        if (key != CashbackSection.OFFERS && getAccount() != null) {
            // A stored value that the parse lambda throws on is treated as absent rather than
            // passed on.
            cache[key.name]?.let { value -> runCatching { parse(value) }.getOrNull() }
        } else {
            null
        }

    suspend fun refreshSection(
        key: CashbackSection,
        parse: (JsonElement) -> Any,
        fetch: suspend () -> JsonElement,
    ): Outcome {
        // This snapshot, taken before fetch suspends, is what lets a concurrent setAccount or
        // clear invalidate this request.
        val requestVersion = synchronized(this) { version }
        return try {
            val data = fetch()
            val response = parse(data)
            // Throws if the caller was cancelled during parsing, so a cancelled request writes
            // nothing to disk.
            coroutineContext.ensureActive()
            updateSection(key, data, requestVersion)
            Refreshed(response)
        } catch (error: Exception) {
            // This also rethrows the "Account changed" CancellationException raised by
            // updateSection.
            if (error is CancellationException) throw error
            synchronized(this) {
                // A failure after the account changed is reported as cancellation instead of
                // falling back to another account's data.
                if (requestVersion != version) throw CancellationException("Account changed")
            }
            val authState = error.toAuthState()
            // Errors that need re-authentication propagate to the caller rather than becoming
            // Failed.
            if (authState == AuthState.NEEDS_AUTH) throw error
            // Falls back to stored data as Found; with nothing usable stored, the result is Failed
            // with the error's auth state.
            val cached = readSection(key, parse)
            if (cached != null && key != CashbackSection.OFFERS && authState != AuthState.NEEDS_AUTH) {
                Found(cached)
            } else {
                Failed(authState)
            }
        }
    }

    @Synchronized
    fun getAccount(): Account? = parseAccount(cache["account"])

    @Synchronized
    fun updateSection(key: CashbackSection, response: JsonElement?, expectedVersion: Long) {
        if (expectedVersion != version) throw CancellationException("Account changed")
        // Section data is only persisted while an account is stored, so it never outlives or
        // precedes one.
        if (key == CashbackSection.OFFERS || response == null || getAccount() == null) return
        cache = JsonObject(cache + (key.name to response))
        saveToFile()
    }

    @Synchronized
    fun setAccount(account: Account): Boolean {
        val current = getAccount()
        // True only when a stored account is replaced by one with a different id; that wipes all
        // sections and invalidates in-flight refreshes.
        val changed = current != null && current.id != account.id
        if (changed) {
            cache = JsonObject(emptyMap())
            version++
        }
        // This is read after any wipe, so a given name carries over only for the same id. Example:
        // stored id 5 "Ann", then setAccount(id 5, givenName null) keeps "Ann", while id 6 gets
        // null.
        val givenName = getAccount()?.givenName
        cache = JsonObject(
            cache + ("account" to buildJsonObject {
                put("id", account.id)
                put("anonymous", account.isAnonymous)
                put("email", account.email)
                put("givenName", account.givenName ?: givenName)
            }),
        )
        saveToFile()
        return changed
    }

    @Synchronized
    fun clear() {
        version++
        cache = JsonObject(emptyMap())
        saveToFile()
    }

    private fun saveToFile() {
        file.parentFile?.mkdirs()
        // The content goes to a sibling .tmp file that is then renamed over the target. A failed
        // rename throws IllegalStateException.
        val temp = File("${file.path}.tmp")
        temp.writeText(cache.toString())
        if (!temp.renameTo(file)) error("Cashback cache unavailable")
    }

    private companion object {
        /**
         * A missing or mistyped id or anonymous field yields null. The last constructor argument
         * is always null, so it is never persisted.
         */
        fun parseAccount(value: JsonElement?): Account? = runCatching {
            val data = value!!.jsonObject
            Account(
                data["id"]!!.jsonPrimitive.int,
                data["email"]?.jsonPrimitive?.contentOrNull,
                data["givenName"]?.jsonPrimitive?.contentOrNull,
                data["anonymous"]!!.jsonPrimitive.boolean,
                null,
            )
        }.getOrNull()
    }
}
