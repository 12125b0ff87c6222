package app.db.migration

public abstract class Migration(
    @JvmField public val startVersion: Int,
    @JvmField public val endVersion: Int,
) {
    /**
     * Only connections of type j5.a_2 are forwarded to the database overload; any other driver
     * needs this method overridden.
     */
    public open fun migrate(connection: g5.a_2) {
        when (connection) {
            is j5.a_2 -> migrate(connection.a)
            else ->
                throw NotImplementedError(
                    "Migration functionality with a provided SQLiteDriver requires " +
                        "overriding the migrate(SQLiteConnection) function.",
                )
        }
    }

    /**
     * Throws unless a subclass overrides it, so every migration must override at least one
     * overload for its connection type.
     */
    public open fun migrate(db: h5.a_2) {
        throw NotImplementedError(
            "Migration functionality with a SupportSQLiteDatabase (without a " +
                "provided SQLiteDriver) requires overriding the migrate(SupportSQLiteDatabase) function.",
        )
    }
}
