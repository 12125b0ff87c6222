package app.cashback.model

/** A request in flight: its [generation], request [fingerprint] and [result]. */
data class Flight(
    val generation: Long,
    val fingerprint: String,
    val result: bc.q_2<ApiResponse<String>>
)
