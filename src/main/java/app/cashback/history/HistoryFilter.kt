package app.cashback.history

import java.io.Serializable

/**
 * The history screen's filter: the operation [category] shown, or null for all. Serializable, so
 * the screen's rememberSaveable keeps it across recreation.
 */
data class HistoryFilter(val category: String? = null) : Serializable
