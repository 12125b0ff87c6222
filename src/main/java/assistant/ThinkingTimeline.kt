/*
 * Immutable record of search steps that returns a new copy on every update. updateStep creates a
 * step or merges into one by id. applyEvent binds each new source to the latest step and raises
 * that step's pending count. A later done or failed event records the domain as found or failed,
 * frees one pending slot and marks the source finished.
 */
package assistant

data class ThinkingTimeline(
    val steps: List<ThinkingStep>,
    val sourceStep: Map<String, String>,
    val finishedSources: Set<String>,
) {
    fun updateStep(
        id: String,
        query: String?,
        resultCount: Int?,
        status: String?,
    ): ThinkingTimeline {
        val index = steps.indexOfFirst { it.id == id }
        // An unknown id yields a fresh step that is appended at the end.
        val current = steps.getOrNull(index) ?: ThinkingStep(id = id)
        // Blank queries and null counts keep earlier values, failed and interrupted flags reflect
        // only the latest status, and searchFinished stays true once set.
        val updated =
            current.copy(
                query = query?.takeIf { it.isNotBlank() } ?: current.query,
                resultCount = resultCount ?: current.resultCount,
                searchFailed = status == "failed",
                searchInterrupted = status == "interrupted",
                searchFinished =
                    current.searchFinished ||
                        status == "done" ||
                        status == "failed" ||
                        status == "interrupted",
            )
        val next =
            if (index < 0) {
                steps + updated
            } else {
                steps.toMutableList().also { it[index] = updated }
            }
        return copy(steps = next)
    }

    fun applyEvent(
        sourceId: String,
        domain: String?,
        status: String?,
    ): ThinkingTimeline {
        // Events without a domain change nothing, not even source registration.
        if (domain == null) return this

        if (status == "done" || status == "failed") {
            // Unregistered sources fall back to the last step, or to a new step named after the
            // source when there are no steps.
            val stepId = sourceStep[sourceId] ?: steps.lastOrNull()?.id ?: sourceId
            val index = steps.indexOfFirst { it.id == stepId }
            val current = steps.getOrNull(index) ?: ThinkingStep(id = stepId, searchFinished = false)
            val found = current.domains
            val failed = current.failedDomains
            var pending = current.pendingSources
            // A registered source that has not finished yet frees one pending slot.
            if (sourceId in sourceStep && sourceId !in finishedSources) {
                pending = (pending - 1).coerceAtLeast(0)
            }
            val updated =
                if (status == "done") {
                    // A success moves the domain from failed to found, without duplicates.
                    current.copy(
                        domains = (found + domain).distinct(),
                        failedDomains = failed - domain,
                        pendingSources = pending,
                    )
                } else {
                    // A failure is recorded only if the domain has not already succeeded in this
                    // step.
                    current.copy(
                        failedDomains = if (domain !in found) (failed + domain).distinct() else failed,
                        pendingSources = pending,
                    )
                }
            val next =
                if (index < 0) {
                    steps + updated
                } else {
                    steps.toMutableList().also { it[index] = updated }
                }
            return copy(steps = next, finishedSources = finishedSources + sourceId)
        }

        if (sourceId !in sourceStep) {
            val stepId = steps.lastOrNull()?.id ?: sourceId
            val nextMap = sourceStep + (sourceId to stepId)
            val nextSteps =
                steps.map { step ->
                    if (step.id == stepId) step.copy(pendingSources = step.pendingSources + 1) else step
                }
            return copy(steps = nextSteps, sourceStep = nextMap)
        }

        return this
    }
}
