/*
 * Tracks one search step of the assistant's thinking and whether it found nothing.
 */
package assistant

data class ThinkingStep(
    val id: String,
    val query: String? = null,
    val resultCount: Int? = null,
    val domains: List<Any> = emptyList(),
    val failedDomains: List<Any> = emptyList(),
    val searchFailed: Boolean = false,
    val searchInterrupted: Boolean = false,
    val searchFinished: Boolean = false,
    val pendingSources: Int = 0,
) {
    /**
     * True only if finished, not failed or interrupted, with no domains or pending sources, and
     * with resultCount 0 or some failed domains; a null resultCount needs failed domains.
     */
    fun isEmptyResult(): Boolean =
        searchFinished &&
            !searchFailed &&
            !searchInterrupted &&
            domains.isEmpty() &&
            pendingSources == 0 &&
            (resultCount == 0 || failedDomains.isNotEmpty())
}
