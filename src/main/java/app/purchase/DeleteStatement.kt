package app.purchase

import androidx.sqlite.SQLiteConnection

/** Runs [sql] with the account id at [accountIndex] and the order keys in the places after it. */
class DeleteStatement(
    private val accountId: Int,
    private val accountIndex: Int,
    private val sql: String,
    private val orderKeys: List<String>,
) : (SQLiteConnection) -> Any? {
    override fun invoke(connection: SQLiteConnection): Any? {
        val statement = connection.prepare(sql)
        try {
            statement.bindLong(accountIndex, accountId.toLong())
            orderKeys.forEachIndexed { i, key -> statement.bindText(accountIndex + 1 + i, key) }
            statement.step()
        } finally {
            statement.close()
        }
        return Unit
    }
}
