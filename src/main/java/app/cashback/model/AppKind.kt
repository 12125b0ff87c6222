package app.cashback.model

/** Kind of a detectable installed app. */
enum class AppKind {
    BANK,
    MARKETPLACE,
}
