/*
 * Runs one of four suspend bodies picked by `variant`, casting the three untyped slots to whatever
 * that branch needs. Variant 0 asks the tracker's repository to confirm a marketplace connection,
 * records an analytics event and then shows a celebration overlay. Variant 1 runs a block under a
 * 1500 ms timeout and afterwards, unless the priority is PreventUserInput, calls `state.a()`.
 * Variant 2 updates a state, then hands derived keys and a block to a helper. Any other variant
 * returns `runner.e(scope, block)`.
 */
package app.webview

import app.cashback.model.KnownApp
import app.cashback.model.MarketplaceConnectionConfirmation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout
import analytics.AnalyticsEvent
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import analytics.ShopInfo
import app.celebration.RefreshMode

/**
 * What each slot holds depends on `variant`, so a slot whose type does not match its branch throws
 * ClassCastException when `invokeSuspend` runs.
 */
class PageLoadCoroutine(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val variant: Int
) {
    /**
     * Fixes `variant` to 3, which sends these three arguments to the `else` branch.
     */
    constructor(runner: z4.m_2, scope: x4.a0_2, block: qb.e_2) : this(runner, scope, block, 3)

    suspend fun invokeSuspend(): Any? {
        when (variant) {
            0 -> {
                val owner = first as ShoppingWebTracker
                val app = second as KnownApp
                val urlPath = third as String
                // A null confirmation ends the body early, so neither the analytics event nor the
                // overlay happens.
                val confirmation = owner.firstTaskRepository.repository.confirm(app, urlPath) as MarketplaceConnectionConfirmation?
                    ?: return Unit
                val shouldFireConfirmation = confirmation.reachedTarget
                val connectionCount = confirmation.connectedCount
                // `requireNotNull` throws IllegalArgumentException when the shop host maps to no
                // ShopInfo, and that happens before the event is sent.
                owner.analytics.trackEvent(AnalyticsEvent(
                    AnalyticsEvent2.MARKETPLACE_CONNECTED,
                    mapOf(
                        AnalyticsKey.SHOP to requireNotNull(ShopInfo.fromKey(confirmation.shop.host)).id,
                        AnalyticsKey.CONNECTED_COUNT to connectionCount,
                        AnalyticsKey.REACHED_TARGET to shouldFireConfirmation
                    )
                ))
                // This `when` is an expression with no `else`, so a new KnownApp constant does not
                // compile until it gets a name here.
                val marketplaceName = when (app) {
                    KnownApp.OZON -> "Ozon"
                    KnownApp.WB -> "Wildberries"
                    KnownApp.YA_MARKET -> "Яндекс Маркет"
                    KnownApp.LAMODA -> "Lamoda"
                }
                // A connection that reached its target gets the FULL overlay, and any other
                // connection gets LIGHT.
                val overlayStage = if (shouldFireConfirmation) RefreshMode.FULL else RefreshMode.LIGHT
                owner.celebration.celebrate(overlayStage, "$marketplaceName подключён")
                return Unit
            }
            1 -> {
                val state = first as v0.u4_2
                val waitTarget = second as b4.g_2
                val priority = third as q.v0_2
                try {
                    @Suppress("UNCHECKED_CAST")
                    withTimeout(1500L, a0.v0_2(waitTarget, null, 27) as suspend CoroutineScope.() -> Any?)
                } finally {
                    // The `finally` block also runs when the timeout throws
                    // TimeoutCancellationException, so `state.a()` is called on timeout too, and
                    // the exception still propagates.
                    if (priority != q.v0_2.PreventUserInput) state.a()
                }
                return Unit
            }
            2 -> {
                val state = first as w0.n_2
                state.h(second)
                val keys = w0.i_2(state, 4)
                val block = third as qb.g_2
                androidx.compose.material3.internal.a_2.a(keys, s.g2_2(block, state, null, 18))
                return Unit
            }
            else -> {
                val runner = first as z4.m_2
                val scope = second as x4.a0_2
                val block = third as qb.e_2
                // Unlike the other branches, this one returns the runner's result instead of Unit.
                return runner.e(scope, block)
            }
        }
    }
}
