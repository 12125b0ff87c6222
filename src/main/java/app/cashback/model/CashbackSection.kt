package app.cashback.model

/** Sections of the cashback data, each loaded and cached on its own (cache key = name). */
enum class CashbackSection {
    WALLET,
    CARDS,
    OFFERS,
    TASKS,
    SITES,
    BONUS,
    HISTORY,
}
