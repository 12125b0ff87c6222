package app.assistant

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The product card's load, as ProductCardViewModel.refreshState launches it: the report or the
 * summary for the card's product ([refresh] tells a reload from the first load).
 */
internal class ProductReportLoader(
    private val viewModel: ProductCardViewModel,
    private val refresh: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        refreshReport(viewModel, refresh)
    }
}
