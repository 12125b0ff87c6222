package app.cashback.model

/** Fresh data from the server. */
data class Refreshed(@JvmField val value: Any?) : Outcome
