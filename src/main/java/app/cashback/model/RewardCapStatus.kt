package app.cashback.model

/** Why the server refused a task reward (409 codes). */
enum class RewardCapStatus {
    ALREADY_CLAIMED,
    CAP_REACHED,
    ACCOUNT_USED,
    PURCHASE_USED,
    UNKNOWN,
}
