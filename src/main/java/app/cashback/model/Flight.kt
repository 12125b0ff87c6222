package app.cashback.model

import kotlinx.coroutines.Deferred

/** A request in flight: its [generation], request [fingerprint] and [result]. */
data class Flight(
    val generation: Long,
    val fingerprint: String,
    val result: Deferred<ApiResponse<String>>
)
