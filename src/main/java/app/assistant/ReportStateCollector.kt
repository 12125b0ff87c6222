/*
 * Each instance is bound to one requestId. Report and summary emissions only touch the state when
 * the current account's id matches it, and any mismatch or sign-out marks the summary as failed.
 */
package app.assistant

import model.Account
import assistant.ProductReport
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

// Collectors that only change the state while the account that started the request is still the current one.
internal class ReportStateCollector(
    private val viewModel: ReportViewModel,
    private val requestId: Int,
) {
    val reports = FlowCollector<ProductReport?> { report ->
        val account = viewModel.observeAccount().handler.value
        if (account != null && account.id == requestId) {
            viewModel.state.update { it.copy(report = report) }
        }
    }

    val summaryChunks = FlowCollector<String> { chunk ->
        val account = viewModel.observeAccount().handler.value
        if (account != null && account.id == requestId) {
            // Chunks are appended in arrival order, so "Go" then "od" yields "Good".
            viewModel.state.update { it.copy(summary = it.summary + chunk) }
        }
    }

    val accountChanges = FlowCollector<Account?> { account ->
        if (account == null || account.id != requestId) {
            viewModel.state.update { it.copy(summaryLoading = false, summaryFailed = true) }
            // The ?. call does nothing when no summary job is set.
            viewModel.summaryJob?.cancel()
        }
    }
}
