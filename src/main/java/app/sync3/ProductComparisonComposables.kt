// Draft: goes to app/sync3 with the full ProductComparisonViewModel (it reads uiState and onEvent).
package app.sync3

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.assistant.Match
import app.assistant4.AppIconButton
import app.comparison.CloseClicked
import app.theme.LocalAppColors
import com.vffin.browsershell.R

/**
 * Holds the comparison screen's composables: the screen reads the ViewModel's state and sends
 * every tap back through its onEvent.
 */
object ProductComparisonComposables {
    /** The comparison destination; without a [viewModel] the screen's own one is used. */
    @Composable
    fun ProductComparisonScreen(viewModel: ProductComparisonViewModel?) {
        // A model passed in is used as it is; otherwise hiltViewModel supplies the one scoped to
        // the current ViewModelStoreOwner.
        val model = viewModel ?: hiltViewModel<ProductComparisonViewModel>()
        // Each new uiState value recomposes the content below.
        val state by model.uiState.collectAsState()
        ProductComparisonContent(state, model::onEvent)
    }

    /**
     * Stateless body: everything shown comes from state and every action leaves through onEvent,
     * so it can be driven without a ViewModel.
     */
    @Composable
    fun ProductComparisonContent(state: ProductComparisonUiState, onEvent: (ProductComparisonEvent) -> Unit) {
        val colors = LocalAppColors.current
        Column(Modifier.fillMaxSize()) {
            // A 56dp top bar, with the back button pinned to the left and the title centred in the
            // same box.
            Box(Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 8.dp)) {
                // Back sends CloseClicked, and the ViewModel answers by closing the screen through
                // its navigator.
                AppIconButton(onClick = { onEvent(CloseClicked) }, modifier = Modifier.align(Alignment.CenterStart)) {
                    Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = stringResource(R.string.assistant_close))
                }
                Text(stringResource(R.string.assistant_comparison_title), Modifier.align(Alignment.Center), color = colors.textPrimary)
            }
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The heading is the search query; a blank query, as when the route gave no brand
                // and no name, falls back to the product name.
                item { Text(state.inputText.ifBlank { state.product.name }, color = colors.textPrimary) }
                // One line per marketplace in arrival order, since the ViewModel appends each
                // MarketResult as it streams in.
                items(state.markets) { market ->
                    val line = when {
                        // A failed marketplace shows only its name; a found one also shows its
                        // result count.
                        market.failed -> stringResource(R.string.assistant_comparison_market_failed, market.market)
                        else -> stringResource(R.string.assistant_comparison_market_found, market.market, market.count)
                    }
                    Text(line, color = colors.textSecondary)
                }
                // The summary item appears once the first streamed token arrives and grows as
                // later tokens are appended.
                if (state.summary.isNotEmpty()) {
                    item { Text(state.summary, color = colors.textPrimary) }
                }
                // Each Matches update swaps the whole list, so these rows are replaced as a set
                // rather than added to.
                items(state.matches) { match -> MatchRow(match, onEvent) }
                // The spinner stays at the bottom while the search runs and goes away when the
                // flow ends or fails.
                if (state.loading) {
                    item { CircularProgressIndicator(Modifier.padding(8.dp)) }
                }
                state.error?.let { error -> item { Text(error, color = colors.error) } }
                // The empty note shows only after a search has ended with no error and no matches,
                // so it never appears next to the spinner or an error text.
                if (!state.loading && state.error == null && state.matches.isEmpty()) {
                    item { Text(stringResource(R.string.assistant_comparison_empty), color = colors.textSecondary) }
                }
            }
        }
    }

    @Composable
    private fun MatchRow(match: Match, onEvent: (ProductComparisonEvent) -> Unit) {
        val colors = LocalAppColors.current
        val url = match.product.url
        // A match without a url gets no click handler, so tapping it does nothing.
        val modifier = if (url != null) Modifier.clickable { onEvent(OpenUrl(url)) } else Modifier
        Column(modifier.fillMaxWidth()) {
            Text(match.product.name, color = colors.textPrimary)
            // Missing parts are skipped before joining; for example, shop "A", no price and rating
            // 4.5 give "A · ★ 4.5".
            Text(listOfNotNull(match.product.shop, match.product.price, match.product.rating?.let { "★ $it" }).joinToString(" · "), color = colors.textSecondary)
            // Each note gets its own bulleted line under the details.
            match.notes.forEach { note -> Text("• $note", color = colors.textSecondary) }
        }
    }
}
