/*
 * Describes one schema step from startVersion to endVersion. A subclass must override one of the
 * two migrate methods, since both base versions end in NotImplementedError.
 */
package app.db.migration

public abstract class Migration(
    @JvmField public val startVersion: Int,
    @JvmField public val endVersion: Int,
) {
    /**
     * Only SupportSQLiteConnection connections are forwarded to the database overload; any other driver
     * needs this method overridden.
     */
    public open fun migrate(connection: androidx.sqlite.SQLiteConnection) {
        when (connection) {
            is androidx.sqlite.driver.SupportSQLiteConnection -> migrate(connection.db)
            else ->
                throw NotImplementedError(
                    "Migration functionality with a provided SQLiteDriver requires " +
                        "overriding the migrate(SQLiteConnection) function.",
                )
        }
    }

    /**
     * The connection overload forwards a SupportSQLiteConnection here, so without an override that
     * path also throws.
     */
    public open fun migrate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
        throw NotImplementedError(
            "Migration functionality with a SupportSQLiteDatabase (without a " +
                "provided SQLiteDriver) requires overriding the migrate(SupportSQLiteDatabase) function.",
        )
    }
}
