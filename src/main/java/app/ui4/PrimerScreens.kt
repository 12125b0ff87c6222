package app.ui4

import app.lambdas.d1_2
import app.lambdas.ComposableLambdaDispatcher
import app.notifications.NotificationLambda
import app.screen.ContinueScreenLambda
import app.screen.ContinueScreenRestartLambda
import h1.d_2
import h1.e_2
import compose.ui.g3_2
import z0.n_2
import z0.r_2

object PrimerScreens {

    @JvmField
    val primerHeader = d_2(ComposableLambdaDispatcher(10), false, -502820680)

    @JvmField
    val primerIcon = d_2(d1_2(29), false, -1068885999)

    /**
     * primerBody uses kind 0 of ScreenLambda, which is the column holding the bell and the primer
     * text.
     */
    @JvmField
    val primerBody = d_2(ScreenLambda(0, 0.toByte()), false, -1820435152)

    // Dialog with the notifications primer; the confirm button runs onContinue
    @JvmStatic
    fun showContinueScreen(onContinue: Function0<Unit>, composer: r_2, changed: Int) {
        composer.c0(1875312861)
        val dirty: Int
        // When the caller has not settled the onContinue bits, changed bit 4 is set if the value
        // changed and bit 2 if it did not.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.h(onContinue)) 4 else 2)
        } else {
            dirty = changed
        }
        if (composer.R(dirty and 1, (dirty and 3) != 2)) {
            // The dismiss callback is created once and kept in the composer slot, and reused on
            // every later recomposition.
            var onDismiss = composer.O()
            if (onDismiss === n_2.a) {
                onDismiss = NotificationLambda(0)
                composer.l0(onDismiss)
            }
            g3_2.a(onDismiss as Function0<Unit>, e_2.d(1937310613, ContinueScreenLambda(2, onContinue), composer), null,
                null, primerIcon, primerBody, null, 0L, 0L, 0L, 0L, 0.0f, null, composer, 1769526, 16284)
        } else {
            composer.U()
        }
        // The restart lambda recomposes this screen with the original changed value and not with
        // dirty.
        val scope = composer.t()
        if (scope != null) {
            scope.d = ContinueScreenRestartLambda(changed, onContinue)
        }
    }
}
