package app.cashback2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import app.ui.ObserveAsEvents
import app.celebration.LocalCelebration as LocalEventBus
import java.math.BigDecimal

/*
 * Кэшбэк-хаб: состояние — в [CashbackViewModel], рендер — в [CashbackScreen].
 * Здесь только Compose-обвязка (Hilt-биндинг, лайфцикл, события).
 */
val ZeroLevel = 0

val ZeroCount = 0

@Composable
fun CashbackHome(
    viewModel: CashbackViewModel = hiltViewModel(),
) {
    // Recomposes on every new ui state; the status effect below restarts only when firstBonusWindow
    // itself changes, not on other state fields.
    val uiState by viewModel.uiStateFlow.collectAsState()
    val ctx = LocalContext.current
    val eventBus = LocalEventBus.current

    // Передаём статус кэшбэка в общую шину событий при каждом его изменении
    LaunchedEffect(uiState.firstBonusWindow) {
        refreshCashbackEffect(eventBus, mutableStateOf(uiState))
    }

    var refreshed by remember { mutableStateOf(false) }
    // Runs the initial load once per view model instance; the first ON_RESUME is skipped below so
    // this load is not repeated.
    LaunchedEffect(viewModel) {
        viewModel.refreshData()
    }
    // Перезагружаем данные при возврате на экран (первый ON_RESUME пропускаем)
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // The first resume arrives right after the initial load, so it only arms the flag; later
        // resumes reload.
        if (refreshed) viewModel.refreshData() else refreshed = true
    }

    // Одноразовые эффекты из ViewModel
    ObserveAsEvents(viewModel.eventFlow) { effect ->
        viewModel.handleEffect(ctx, effect)
    }

    CashbackScreen(
        state = uiState,
        onEvent = viewModel::onEvent,
    )
}

/** ₽ с пробелами между разрядами (NBSP — чтобы не переносило). */
fun formatRubles(
    value: BigDecimal,
): String {
    // Fractional part is dropped by toBigInteger, not rounded: 1234567.89 becomes "1234567",
    // grouped as "1 234 567 ₽".
    val str = value.toBigInteger().toString()
    // Reversing before chunking makes groups of three start from the units digit: "1234567"
    // reversed is "7654321", chunks "765","432","1", joined and reversed back gives "1 234 567".
    val grouped = str.reversed().chunked(3).joinToString("\u00a0") { it }.reversed()
    return "${grouped}\u00a0\u20bd"
}
