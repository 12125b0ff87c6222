package app.cashback.model

/** What a card status sheet button does; REOPEN and RESEND start a new application. */
enum class ActionType {
    CLOSE,
    OPEN_BANK,
    SUPPORT,
    REOPEN,
    RESEND,
}
