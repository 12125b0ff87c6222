package app.cashback.history

/** Отфильтровать историю операций. */
data class FilterChanged(val filter: String) : HistoryEvent
