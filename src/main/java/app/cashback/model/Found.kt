package app.cashback.model

/** Cached data, given when the request failed. */
data class Found(@JvmField val value: Any?) : Outcome
