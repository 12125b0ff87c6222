package app.webview

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

// Awaits the given deferred result; every kind does the same.
class ScanCoroutine(
    val deferred: Deferred<*>,
    val kind: Int,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        0 -> deferred.await()
        1 -> deferred.await()
        else -> deferred.await()
    }
}
