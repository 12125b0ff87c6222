/*
 * Prepares, binds and runs one SQL statement on purchase_records for a single account, on whatever
 * connection the callback is invoked with. Reads return a list of PurchaseRecordEntity and deletes
 * return Unit.
 */
package app.purchase

import androidx.sqlite.SQLiteConnection

/**
 * The purchase-record statements that take one account id: kind 1 reads the account's records,
 * kind 2 deletes them.
 */
class PageCallback(private val accountId: Int, private val kind: Int) : (SQLiteConnection) -> Any? {
    override fun invoke(connection: SQLiteConnection): Any? {
        // Only kind 1 selects; every other kind value, not just 2, takes the DELETE branch.
        val sql = when (kind) {
            1 -> "SELECT * FROM `purchase_records` WHERE `accountId` = ?"
            else -> "DELETE FROM `purchase_records` WHERE `accountId` = ?"
        }
        val statement = connection.prepare(sql)
        try {
            statement.bindLong(1, accountId.toLong())
            if (kind != 1) {
                statement.step()
                return Unit
            }
            // Column positions are looked up by name once before stepping, so the mapping does not
            // depend on the table's column order.
            val accountColumn = statement.getColumnNames().indexOf("accountId")
            val keyColumn = statement.getColumnNames().indexOf("orderKey")
            val payloadColumn = statement.getColumnNames().indexOf("payload")
            val observedColumn = statement.getColumnNames().indexOf("observedAt")
            val sentColumn = statement.getColumnNames().indexOf("sentState")
            val queueColumn = statement.getColumnNames().indexOf("queue")
            val result = ArrayList<PurchaseRecordEntity>()
            // step() is true once per matching row; an account with no records yields an empty
            // list.
            while (statement.step()) {
                result.add(
                    PurchaseRecordEntity(
                        accountId = statement.getLong(accountColumn).toInt(),
                        orderKey = statement.getText(keyColumn),
                        payload = statement.getText(payloadColumn),
                        observedAt = statement.getLong(observedColumn),
                        sentState = if (statement.isNull(sentColumn)) null else statement.getText(sentColumn),
                        queue = statement.getText(queueColumn),
                    )
                )
            }
            return result
        } finally {
            // The finally block also closes the statement after the early delete return and when a
            // bind or read throws.
            statement.close()
        }
    }
}
