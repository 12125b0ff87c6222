/*
 * Room row for one purchase record, identified by the pair of account id and order key, so an
 * account holds at most one row per order key.
 */
package app.purchase

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(
    tableName = "purchase_records",
    primaryKeys = ["accountId", "orderKey"]
)
data class PurchaseRecordEntity(
    @ColumnInfo(name = "accountId")
    val accountId: Int,
    @ColumnInfo(name = "orderKey")
    val orderKey: String,
    @ColumnInfo(name = "payload")
    val payload: String,
    @ColumnInfo(name = "observedAt")
    val observedAt: Long,
    @ColumnInfo(name = "sentState")
    val sentState: String?,
    @ColumnInfo(name = "queue")
    val queue: String
)
