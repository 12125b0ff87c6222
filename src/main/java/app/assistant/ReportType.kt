package app.assistant

/**
 * What a report from the assistant's report sheet is about: an error in the answer, or any other
 * request for support.
 */
enum class ReportType {
    ERROR,
    SUPPORT,
}
