/*
 * Bundles an SDK's name and version with the predicate and number callbacks used for retry, send,
 * drop, sample, batch and record decisions. isFatalRecord defaults to ReplayMapper(5), and
 * retryPolicy defaults to null.
 */
package app.ui2

import app.compose.ReplayMapper

class ProviderConfig(
    val sdkName: String,
    val sdkVersion: String,
    val checkLogsRetriable: (e: Any) -> Boolean,
    val checkEventsRetriable: (statusCode: Int) -> Boolean,
    val checkFatalRetriable: (fatal: Boolean?) -> Boolean,
    val checkRetriable: (fatal: Boolean?) -> Boolean,
    val checkSend: (fatal: Boolean?, attempts: Int) -> Boolean,
    val checkDrop: (fatal: Boolean?) -> Boolean,
    val checkSample: (fatal: Boolean?) -> Int?,
    val checkBatch: (fatal: Boolean?) -> Int,
    val checkRecord: (fatal: Boolean?) -> Int,
    val isFatalRecord: (fatal: Boolean?) -> Boolean = ReplayMapper(5),
    val retryPolicy: ((Any?, Any?) -> Any?)? = null,
)
