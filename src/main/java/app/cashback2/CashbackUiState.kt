/*
 * Bundles one snapshot of cashback screen state: loaded data, loading flags, an optional error
 * message and bonus-claim fields, with copy() giving an updated snapshot.
 */
package app.cashback2

import app.cashback.model.CashbackState
import app.cashback.model.CashbackStatus
import app.cashback.routes.ErrorMessage
import java.math.BigDecimal

/**
 * Only data and busy must be given; every other field defaults to null or false.
 */
data class CashbackUiState(
    val data: CashbackState,
    val busy: Boolean,
    val pullRefreshing: Boolean = false,
    val message: ErrorMessage? = null,
    val absorbed: AbsorbedSummaryContent? = null,
    val firstBonusWindow: CashbackStatus? = null,
    val firstBonusAmount: BigDecimal? = null,
    val bonusBusy: Boolean = false,
    val bonusNotice: String? = null,
    val bonusSuccessAmount: BigDecimal? = null,
    val bonusClaimedToday: Boolean = false,
    val bonusCalendarUpdating: Boolean = false,
)
