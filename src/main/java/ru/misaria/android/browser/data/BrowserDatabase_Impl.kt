/*
 * Defines the browser's Room database by hand: four tables at schema version 1, with DAOs built on
 * first use. The open delegate creates, drops and checks the tables and stores IDENTITY_HASH in
 * room_master_table for Room to compare on later opens. TABLES drives dropping, validation,
 * invalidation tracking and clearing, so a new table must go into both TABLES and
 * CREATE_STATEMENTS.
 */
package ru.misaria.android.browser.data

import android.content.Context
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.RoomOpenDelegateMarker
import androidx.room.util.TableInfo
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import app.browser.data.ConfigHolder
import app.browser.data.DaoProvider
import app.browser.data.PreferencesHolder
import app.browser.data.SessionHolder

/**
 * The browser's Room database: tabs, bookmarks and recent searches. The DAOs are built lazily
 * through [DaoProvider] (0 tabs, 1 bookmarks, 2 searches).
 */
class BrowserDatabase_Impl : RoomDatabase() {
    /**
     * lazy is synchronized by default, so concurrent first calls share one DAO; the index picks
     * what DaoProvider builds.
     */
    private val tabsDao = lazy(DaoProvider(this, 0) as () -> PreferencesHolder)
    private val bookmarksDao = lazy(DaoProvider(this, 1) as () -> ConfigHolder)
    private val searchesDao = lazy(DaoProvider(this, 2) as () -> SessionHolder)

    fun tabs(): PreferencesHolder = tabsDao.value
    fun bookmarks(): ConfigHolder = bookmarksDao.value
    fun searches(): SessionHolder = searchesDao.value

    override fun createOpenDelegate(): RoomOpenDelegateMarker =
        object : RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
            override fun createAllTables(connection: SQLiteConnection) {
                // IF NOT EXISTS lets this run over a file that already has some of the tables.
                for (sql in CREATE_STATEMENTS) connection.execSQL(sql)
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // Row 42 holds the hash Room reads back on the next open; INSERT OR REPLACE keeps
                // it one row.
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
            }

            override fun dropAllTables(connection: SQLiteConnection) {
                // room_master_table is not in TABLES, so it survives; createAllTables overwrites
                // its row.
                for (table in TABLES) connection.execSQL("DROP TABLE IF EXISTS `$table`")
            }

            override fun onCreate(connection: SQLiteConnection) {}

            override fun onOpen(connection: SQLiteConnection) {
                // Without this, observers of the tables get no change notices.
                internalInitInvalidationTracker(connection)
            }

            override fun onPreMigrate(connection: SQLiteConnection) {}

            override fun onPostMigrate(connection: SQLiteConnection) {}

            override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
                for (table in TABLES) {
                    val found = TableInfo.read(connection, table)
                    // Only a table with no columns, i.e. an absent one, fails; column names and
                    // types are not compared. Example: without bookmarks the result is (false,
                    // "bookmarks: table missing").
                    if (found.columns.isEmpty()) return ValidationResult(false, "$table: table missing")
                }
                return ValidationResult(true, null)
            }
        }

    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, emptyMap(), emptyMap(), *TABLES)

    override fun clearAllTables() {
        // false: the schema declares no foreign keys to switch off while deleting.
        performClear(false, *TABLES)
    }

    companion object {
        const val NAME = "browser.db"
        private const val IDENTITY_HASH = "6a1f0c2b9e4d7a3c5b8e2f1d0c9a7b6e"
        private val TABLES = arrayOf("tabs", "bookmarks", "searches", "chats")
        private val CREATE_STATEMENTS = listOf(
            "CREATE TABLE IF NOT EXISTS `tabs` (`id` TEXT NOT NULL, `url` TEXT NOT NULL, `title` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `bookmarks` (`url` TEXT NOT NULL, `title` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`url`))",
            "CREATE TABLE IF NOT EXISTS `searches` (`query` TEXT NOT NULL, `usedAt` INTEGER NOT NULL, PRIMARY KEY(`query`))",
            "CREATE TABLE IF NOT EXISTS `chats` (`id` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `chat` TEXT NOT NULL, PRIMARY KEY(`id`))",
        )

        /**
         * The application context keeps no activity alive; the lambda is how Room makes this
         * class.
         */
        @JvmStatic
        fun create(context: Context): BrowserDatabase_Impl =
            Room.databaseBuilder(context.applicationContext, NAME) { BrowserDatabase_Impl() }.build()
    }
}
