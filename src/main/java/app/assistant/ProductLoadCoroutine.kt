/*
 * Loads the data for one product request, tagged with the id of the account that started it,
 * inside the caller's coroutine scope. A child coroutine watches the account for the request's
 * whole run and routes changes to ReportStateCollector. The browser_page source submits the
 * product for ingest and collects its report. Every other source streams summary text. When a flow
 * ends, the loading flags and tracking are only finalized if the current account's id still equals
 * requestId.
 */
package app.assistant

import app.assistant.route.Server
import ingest.ProductIngest
import analytics.ShopInfo
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.loadProduct(
    viewModel: ReportViewModel,
    requestId: Int,
    startedAt: Long,
    refresh: Boolean,
) {
    val product = viewModel.product
    val collector = ReportStateCollector(viewModel, requestId)
    // Watches the signed-in account for as long as this request runs.
    val accountWatcher = launch { viewModel.observeAccount().handler.collect(collector.accountChanges) }
    try {
        if (viewModel.source == "browser_page") {
            // An explicit shop wins; otherwise the URL host is looked up. runCatching absorbs the
            // exception URI throws on a malformed URL. A URL with no host is looked up as "". If
            // nothing is found the shop becomes "".
            val shop = product.shop ?: product.url?.let { url ->
                runCatching { ShopInfo.findShopByHost(URI(url).host ?: "")?.name }.getOrNull()
            } ?: ""
            viewModel.submitProduct(
                ProductIngest(
                    product.id,
                    product.name,
                    product.url ?: "",
                    product.price?.toDoubleOrNull() ?: 0.0,
                    product.imageUrl ?: "",
                    shop,
                ),
            )
            // Suspends until the report flow completes; each emission passes through the
            // collector's account check.
            viewModel.reportRepository.observeReport(product.id).collect(collector.reports)
            val account = viewModel.observeAccount().handler.value
            if (account != null && account.id == requestId) {
                viewModel.state.update {
                    it.copy(
                        loading = false,
                        error = if (it.report == null) Server("Данные ещё собираются") else null,
                    )
                }
            }
        } else {
            viewModel.streamSummary(product).collect(collector.summaryChunks)
            val account = viewModel.observeAccount().handler.value
            if (account != null && account.id == requestId) {
                viewModel.state.update { it.copy(summaryLoading = false) }
                viewModel.trackSummary(
                    if (viewModel.state.value.summary.isBlank()) "empty" else "ok",
                    startedAt,
                    refresh,
                )
            }
        }
    } finally {
        // A scope waits for its launched children, so cancelling the watcher lets the enclosing
        // coroutineScope finish once loading is done.
        accountWatcher.cancel()
    }
}
