package app.cashback.model

/** Which card application is asked about: the first, a second one, a reopened or a resent one. */
enum class CardKind {
    FIRST,
    SECOND,
    REOPEN,
    RESEND,
}
