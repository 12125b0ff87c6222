package assistant

/**
 * Why the user reports a dialog; [code] is the value sent as "reason".
 */
enum class ReportReason(val code: String) {
    WRONG_ANSWER("wrong_answer"),
    BAD_PRODUCTS("bad_products"),
    BROKEN_LINKS("broken_links"),
    OFFENSIVE("offensive"),
    OTHER("other"),
}
