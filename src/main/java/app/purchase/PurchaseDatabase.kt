/*
 * Defines a Room database by hand. The open delegate creates the single records table plus Room's
 * identity row, checks on validation that the table exists, and starts invalidation tracking when
 * the database opens. create() builds it on the application context under purchases.db, and
 * records() hands out one DAO that is created on first use.
 */
package app.purchase

import android.content.Context
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.RoomOpenDelegateMarker
import androidx.room.util.TableInfo
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/** The purchase-records database (container provider 19): one table, purchase_records. */
class PurchaseDatabase : RoomDatabase() {
    /**
     * Lazy, so the DAO is built on the first records() call and the same instance is reused
     * afterwards.
     */
    private val recordsDao = lazy { PurchaseRecordDao(this) }

    fun records(): PurchaseRecordDao = recordsDao.value

    /**
     * Schema version 1, with the same hash used as both the identity and the legacy identity hash.
     */
    override fun createOpenDelegate(): RoomOpenDelegateMarker =
        object : RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
            override fun createAllTables(connection: SQLiteConnection) {
                connection.execSQL(CREATE_RECORDS)
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // Room reads this stored hash back when it opens the database and compares it with
                // the delegate's hash.
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
            }

            override fun dropAllTables(connection: SQLiteConnection) {
                // Only the records table is dropped; room_master_table is left in place.
                connection.execSQL("DROP TABLE IF EXISTS `$TABLE`")
            }

            override fun onCreate(connection: SQLiteConnection) {}

            override fun onOpen(connection: SQLiteConnection) {
                // Without this, observers of purchase_records would not be told when the table
                // changes.
                internalInitInvalidationTracker(connection)
            }

            override fun onPreMigrate(connection: SQLiteConnection) {}

            override fun onPostMigrate(connection: SQLiteConnection) {}

            override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
                val found = TableInfo.read(connection, TABLE)
                // Only the table's presence is checked: TableInfo.read finds no columns for a
                // missing table, and any columns at all count as valid.
                return if (found.columns.isEmpty()) ValidationResult(false, "$TABLE: table missing") else ValidationResult(true, null)
            }
        }

    /**
     * The tracker watches exactly one table, with no views and no shadow tables.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, emptyMap(), emptyMap(), TABLE)

    override fun clearAllTables() {
        // The false argument means there are no foreign keys to handle while clearing.
        performClear(false, TABLE)
    }

    companion object {
        const val NAME = "purchases.db"
        private const val TABLE = "purchase_records"
        private const val IDENTITY_HASH = "3c9e51d07a2b4f86e1d5a0c7b2f94e38"
        private const val CREATE_RECORDS =
            "CREATE TABLE IF NOT EXISTS `purchase_records` (`accountId` INTEGER NOT NULL, `orderKey` TEXT NOT NULL, `payload` TEXT NOT NULL, `observedAt` INTEGER NOT NULL, `sentState` TEXT, `queue` TEXT NOT NULL, PRIMARY KEY(`accountId`, `orderKey`))"

        @JvmStatic
        fun create(context: Context): PurchaseDatabase =
            Room.databaseBuilder(context.applicationContext, NAME) { PurchaseDatabase() }.build()
    }
}
