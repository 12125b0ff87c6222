/*
 * Coroutine helpers for CashbackViewModel: a clock that reports the time every second, a
 * first-purchase refresh, and a repository refresh. After the repository refresh, unauthorized
 * failures go to the router and the calendar-updating flag is cleared.
 */
package app.cashback2

import app.cashback.errors.isUnauthorized
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import java.time.Instant
import java.time.ZoneId

/**
 * Never returns by itself; it ends only when the calling coroutine is cancelled at delay.
 */
suspend fun CashbackViewModel.tickCalendar() {
    while (true) {
        val now = Instant.now()
        val zone = ZoneId.systemDefault()
        onCalendarTick(CalendarTick(now, zone))
        delay(1000)
    }
}

suspend fun CashbackViewModel.updateFirstPurchaseState() {
    val data = uiState.value.data
    updateFirstPurchase(data)
}

suspend fun CashbackViewModel.refreshTracked() {
    try {
        cashbackRepo.refresh()
    } catch (e: CancellationException) {
        throw e
    } catch (ex: Exception) {
        if (isUnauthorized(ex)) {
            router.onUnauthorized()
        }
    } finally {
        // Runs on success, on failure and on cancellation, so the updating state never stays
        // stuck.
        uiState.update { it.copy(bonusCalendarUpdating = false) }
    }
}
