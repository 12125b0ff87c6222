package app.dispatch

import androidx.sqlite.SQLiteConnection
import androidx.work.impl.model.Preference
import app.rpc.RpcClient

/** A write run on a DAO's connection; kind 19 inserts a WorkManager preference through the DAO's adapter. */
class RpcDispatchLambda(val kind: Int, val dao: Any?, val entity: Any?) : (SQLiteConnection) -> Unit {

    override fun invoke(connection: SQLiteConnection) {
        when (kind) {
            19 -> (dao as RpcClient).pool.insert(connection, entity as Preference)
            else -> error("RpcDispatchLambda kind $kind")
        }
    }
}
