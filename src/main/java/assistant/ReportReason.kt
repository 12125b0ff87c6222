package assistant

/**
 * What a report from the assistant's report sheet is about: an error in the answer, or any other
 * request for support; [code] is the value sent as "reason".
 */
enum class ReportReason(val code: String) {
    ERROR("error"),
    SUPPORT("support"),
}
