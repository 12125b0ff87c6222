/*
 * Backs several unrelated roles with two untyped fields, delegate and helper. Each constructor
 * fills them for one role, and each method casts them back to the types that role needs; a method
 * called on an instance built by a different constructor fails with a ClassCastException. The
 * roles are: opening database connections under a process lock and a file lock, with first-open
 * configuration; text cursor boundaries from a TextPaint over a CharSequence; a lock file holding
 * a FileChannel; sign-out after push-token removal; and reading a cached card ledger from
 * preferences. open() on one instance calls lockFile() on the connection lock's file-lock object,
 * then closes that object's channel through its helper field.
 */
package room.database

import actions.ActionRecord
import android.content.Context
import android.text.TextPaint
import androidx.datastore.preferences.protobuf.p1_2
import app.appset.AppSetClient
import app.appset.Field
import callbacks.OpenDelegate
import connection.DatabaseConfig
import dbconfig.DatabaseConfiguration
import dbconfig.JournalMode
import delegate.DelegateProvider
import app.review.FlowBuilder
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.concurrent.CancellationException
import json.JsonCodec
import json.JsonCodec2
import jsonsetup.BorderModifierUtil
import app.cashback.model.CardApplicationLedger
import locks.ConnectionLock
import com.posthog.android.PostHogAndroidConfig
import prefs.PreferenceKey
import prefs.ValueHolder
import app.notifications.PushTokenRegistrar
import repository.Repository
import runtime.ScopeKey
import scatter.KeyedStore
import scatter.ValueList
import app.model.KSerializer
import services.ApiAvailability
import session.SessionRepository
import settings.JsonSettings
import sqldriver.SqlConnection
import sqldriver.SqlDriver
import sqlutil.SqlUtils
import store.PreferenceSource
import textsegment.SegmentFinder

/**
 * The field types are set per constructor, so delegate and helper must match what the called
 * method casts them to.
 */
class DatabaseHelper : SegmentFinder, SqlDriver, DelegateProvider {
    @JvmField
    val delegate: Any?

    @JvmField
    var helper: Any? = null

    /**
     * Field.instance is created once, under the class monitor, from the application context, so
     * every instance built this way shares one Field that is not tied to a shorter-lived context.
     */
    constructor(context: Context) {
        val availability = ApiAvailability.instance
        this.delegate = AppSetClient(context, availability)
        synchronized(Field::class.java) {
            if (Field.instance == null) {
                Field.instance = Field(context.applicationContext)
            }
            this.helper = Field.instance
        }
    }

    constructor(delegate: Any?, helper: Any?) {
        this.delegate = delegate
        this.helper = helper
    }

    constructor(installationId: String, actionRecord: ActionRecord) {
        this.delegate = installationId
        this.helper = actionRecord
    }

    constructor(repository: Repository, beforeSignOut: PushTokenRegistrar) {
        this.delegate = repository
        this.helper = beforeSignOut
    }

    constructor(preferences: PreferenceSource) {
        this.delegate = preferences
        this.helper = BorderModifierUtil.create(JsonSettings(25))
    }

    /**
     * Only the lock-file path is set here; helper stays null, which lockFile() reads as "no
     * channel open yet".
     */
    constructor(constants: String) {
        this.delegate = constants + ".lck"
    }

    constructor(databaseConfig: DatabaseConfig, actual: SqlDriver) {
        this.helper = databaseConfig
        this.delegate = actual
    }

    constructor(config: PostHogAndroidConfig) {
        this.delegate = config
        this.helper = "com.google.firebase.messaging.FirebaseMessaging"
    }

    constructor() {
        this.delegate = KeyedStore<Any, Any>()
        this.helper = KeyedStore<Any, Any>()
    }

    /**
     * Takes the in-process lock, then the cross-process file lock when one is needed. It opens
     * through the wrapped driver and either configures the database the first time or prepares the
     * connection on later opens. Both locks are released before returning, so they guard only the
     * open and configure step. Any exception propagates after both finally blocks have run.
     */
    override fun open(fileName: String): SqlConnection {
        val databaseConfig = this.helper as DatabaseConfig
        var resolvedFileName = fileName

        // The name ":memory:" passes through unchanged; any other name is resolved to its absolute
        // path under the app's database directory.
        if (resolvedFileName != ":memory:") {
            resolvedFileName = (databaseConfig.configuration as DatabaseConfiguration).context
                .getDatabasePath(resolvedFileName).absolutePath
        }

        // The file lock is needed only for the first, not-yet-started configuration of an on-disk
        // database; once configured, or during initialization, only the in-process lock is taken.
        val useFileLock = !(databaseConfig.isConfigured || databaseConfig.isInitializing || resolvedFileName == ":memory:")
        val connectionLock = ConnectionLock(resolvedFileName, useFileLock)

        val reentrantLock = connectionLock.lock
        reentrantLock.lock()

        try {
            val channel = connectionLock.fileLock

            if (channel != null) {
                try {
                    channel.lockFile()
                } catch (e: Throwable) {
                    throw IllegalStateException(
                        "Unable to open database '$resolvedFileName'. Was a proper path / name used in Room's database builder?",
                        e
                    )
                }
            }

            try {
                // A second open() reached while configureDatabase is still running, for example
                // from a callback, is rejected here instead of recursing.
                if (databaseConfig.isInitializing) {
                    throw IllegalStateException("Recursive database initialization detected. Did you try to use the database instance during initialization? Maybe in one of the callbacks?")
                }

                val openedConnection: SqlConnection = (this.delegate as SqlDriver).open(resolvedFileName)

                if (!databaseConfig.isConfigured) {
                    try {
                        // The finally clears the flag even when configuration throws, so a later
                        // open() is not rejected as recursive.
                        databaseConfig.isInitializing = true
                        DatabaseConfig.configureDatabase(databaseConfig, openedConnection)
                    } finally {
                        databaseConfig.isInitializing = false
                    }
                } else {
                    DatabaseConfig.configureConnection(openedConnection)
                    // WAL journaling runs with synchronous NORMAL; any other journal mode gets
                    // FULL.
                    if ((databaseConfig.configuration as DatabaseConfiguration).journalMode == JournalMode.WRITE_AHEAD_LOGGING) {
                        SqlUtils.execSQL(openedConnection, "PRAGMA synchronous = NORMAL")
                    } else {
                        SqlUtils.execSQL(openedConnection, "PRAGMA synchronous = FULL")
                    }
                    (databaseConfig.openDelegate as OpenDelegate).onOpen(openedConnection)
                }

                return openedConnection
            } finally {
                // Closing the channel also releases the OS file lock taken by lockFile(); clearing
                // helper lets a later lockFile() reopen the channel.
                channel?.let {
                    val nioChannel = it.helper as FileChannel?
                    if (nioChannel != null) {
                        try {
                            nioChannel.close()
                        } finally {
                            it.helper = null
                        }
                    }
                }
            }
        } finally {
            val reentrantLock2 = connectionLock.lock
            reentrantLock2.unlock()
        }
    }

    /**
     * Uses the whole string as context, left-to-right, with cursor option 2 (Paint.CURSOR_BEFORE),
     * which asks for the cursor position before startIndex.
     */
    override fun nextBoundary(startIndex: Int): Int {
        val textPaint = this.helper as TextPaint
        val delegateString = this.delegate as CharSequence
        return textPaint.getTextRunCursor(delegateString, 0, delegateString.length, false, startIndex, 2)
    }

    /**
     * Cursor option 0 (Paint.CURSOR_AFTER) asks for the cursor position after startIndex.
     */
    override fun previousBoundary(startIndex: Int): Int {
        val textPaint = this.helper as TextPaint
        val delegateString = this.delegate as CharSequence
        return textPaint.getTextRunCursor(delegateString, 0, delegateString.length, false, startIndex, 0)
    }

    override fun isOpen(): Boolean {
        return (this.delegate as SqlDriver).isOpen()
    }

    override fun precedingBoundary(fromIndex: Int): Int {
        val textPaint = this.helper as TextPaint
        val delegateString = this.delegate as CharSequence
        val currentPos = textPaint.getTextRunCursor(delegateString, 0, delegateString.length, false, fromIndex, 0)

        // A found position counts only if a further step in the same direction also succeeds;
        // otherwise -1 is returned, just as when no position was found.
        if (currentPos != -1 && (this.helper as TextPaint).getTextRunCursor(delegateString, 0, delegateString.length, false, currentPos, 0) == -1) {
            return -1
        }
        return currentPos
    }

    override fun followingBoundary(fromIndex: Int): Int {
        val textPaint = this.helper as TextPaint
        val delegateString = this.delegate as CharSequence
        val nextPos = textPaint.getTextRunCursor(delegateString, 0, delegateString.length, false, fromIndex, 2)

        // Same rule as precedingBoundary, applied with option 2: nextPos is returned only if a
        // further step from it does not give -1.
        if (nextPos != -1 && (this.helper as TextPaint).getTextRunCursor(delegateString, 0, delegateString.length, false, nextPos, 2) == -1) {
            return -1
        }
        return nextPos
    }

    /**
     * Coroutine cancellation is rethrown so the caller's cancellation still propagates. Any other
     * failure to unregister the token is swallowed, so signOut() still runs.
     */
    suspend fun awaitData() {
        try {
            (this.helper as PushTokenRegistrar).unregister()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // failures before sign-out are ignored
        }
        ((this.delegate as Repository) as SessionRepository).signOut()
    }

    /**
     * The key for card 7 is "card_application_7". A missing entry, or JSON that fails to decode,
     * yields an empty CardApplicationLedger rather than an error.
     */
    suspend fun loadCachedData(cardId: Int): CardApplicationLedger {
        val flowValue = (this.delegate as PreferenceSource).getData()
        val preferences = FlowBuilder.first(flowValue) as ValueHolder
        val key = cardApplicationKey(cardId)
        val jsonString = preferences.get(key) as String?

        if (jsonString != null) {
            val decodedLedger = runCatching {
                val codec: JsonCodec = this.helper as JsonCodec2
                codec.decode(
                    jsonString,
                    CardApplicationLedger.Companion.serializer() as KSerializer<CardApplicationLedger>
                ) as CardApplicationLedger
            }.getOrNull()

            if (decodedLedger != null) {
                return decodedLedger
            }
        }

        return CardApplicationLedger()
    }

    @Throws(IOException::class)
    fun lockFile() {
        val filePath = this.delegate as String

        // A channel already held means this instance has the lock, so a repeated call does
        // nothing.
        if ((this.helper as FileChannel?) == null) {
            try {
                val file = File(filePath)
                file.getParentFile()?.mkdirs()

                // FileOutputStream creates the file, or truncates it if it exists. The channel is
                // stored before lock() so the catch block can close it if locking fails.
                val channel = FileOutputStream(file).getChannel()
                this.helper = channel
                channel?.lock()
            } catch (throwable: Throwable) {
                (this.helper as FileChannel?)?.close()
                this.helper = null
                // On failure the channel is closed and cleared before rethrowing, so a later call
                // starts over.
                throw IllegalStateException("Unable to lock file: '$filePath'.", throwable)
            }
        }
    }

    fun removeValues(scope: ScopeKey) {
        // Removing the scope's entry happens first; an absent scope returns without further
        // checks.
        val values = (this.helper as KeyedStore<Any, Any>).remove(scope)

        if (values == null) {
            return
        }

        if (values !is ValueList) {
            throw ClassCastException()
        }

        val keys = values.content
        if (values.size > 0) {
            keys[0] as Any
            throw ClassCastException()
        }
    }

    companion object {
        @JvmStatic
        fun cardApplicationKey(cardId: Int): PreferenceKey {
            return p1_2.L("card_application_$cardId")
        }
    }
}
