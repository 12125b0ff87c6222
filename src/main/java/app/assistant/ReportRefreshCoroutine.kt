package app.assistant

import app.assistant.route.Server
import app.network.ApiException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update

/**
 * Runs one load for the current account and turns any failure into UI state. Wrapping loadProduct
 * in coroutineScope makes failures of its flows and watcher surface in this catch. Cancellation is
 * rethrown. Other errors attempt a session refresh on 401, clear the loading flags, and set either
 * an error or summaryFailed depending on the source.
 */
internal suspend fun refreshReport(
    viewModel: ReportViewModel,
    refresh: Boolean,
) {
    val source = viewModel.source
    val startedAt = System.nanoTime()
    // Stays null if getAccount throws, which suppresses failure tracking below.
    var requestId: Int? = null
    try {
        val accountId = viewModel.getAccount().id
        requestId = accountId
        coroutineScope { loadProduct(viewModel, accountId, startedAt, refresh) }
    } catch (e: CancellationException) {
        // Rethrown so that cancelling this coroutine propagates instead of being shown as a failed
        // load.
        throw e
    } catch (e: Exception) {
        if (e is ApiException && e.statusCode == 401) {
            if (viewModel.refreshSession(e.cookieExpiry)) {
                // The rejected session cookie is cleared only when refreshSession returns true.
                viewModel.reportRepository.api.endpoint.clear()
            }
        }
        viewModel.state.update {
            it.copy(
                loading = false,
                error = if (source == "browser_page") {
                    Server(e.message ?: "Не удалось проверить товар")
                } else {
                    null
                },
                summaryLoading = false,
                summaryFailed = source != "browser_page" && it.summary.isEmpty(),
            )
        }
        if (source != "browser_page" && requestId != null) {
            val current = viewModel.observeAccount().handler.value
            if (current != null && current.id == requestId) {
                viewModel.trackSummary("failed", startedAt, refresh)
            }
        }
    }
}
