package app.cashback.model

/**
 * Which new card application is asked about: reopening after a decline or a long wait, or resending
 * an application the bank has not answered. [value] is the analytics name.
 */
enum class CardKind(val value: String) {
    REOPEN("reopen"),
    RESEND("resend"),
}
