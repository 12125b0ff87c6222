package app.cashback.model

/** Typed bonuses; [code] is the task kind the server uses for the bonus. */
enum class BonusType(private val code: String) {
    AUTH("AUTH_BONUS");

    fun code(): String = code
}
