/*
 * Provides the notifications primer dialog and the composable slot contents it uses. The three
 * fields wrap PrimerCloseIcon, PrimerTitle and PrimerBody as composable lambdas under fixed keys.
 * showContinueScreen fills an AlertDialog from two of them, adds a remembered dismiss handler and
 * a confirm slot wrapping onContinue, and registers itself for restart.
 */
package app.ui4

import app.notifications.NotificationLambda
import app.screen.ContinueScreenLambda
import app.screen.ContinueScreenRestartLambda
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance as d_2
import androidx.compose.runtime.internal.composableLambda
import app.core.composeWith
import androidx.compose.runtime.Composer as r_2

object PrimerScreens {

    @JvmField
    val primerHeader = d_2(-502820680, false, PrimerCloseIcon())

    @JvmField
    val primerIcon = d_2(-1068885999, false, PrimerTitle())

    /** primerBody is the column holding the bell and the primer text. */
    @JvmField
    val primerBody = d_2(-1820435152, false, PrimerBody())

    // Dialog with the notifications primer; the confirm button runs onContinue
    @JvmStatic
    fun showContinueScreen(onContinue: Function0<Unit>, composer: r_2, changed: Int) {
        composer.startRestartGroup(1875312861)
        val dirty: Int
        // When the caller passes no stability bits for onContinue, the instance is compared here:
        // 4 marks it changed and 2 marks it unchanged.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changedInstance(onContinue)) 4 else 2)
        } else {
            dirty = changed
        }
        // The body is skipped only when onContinue is unchanged, bit 0 is clear and the composer
        // allows skipping.
        if ((dirty and 3) != 2 || !composer.skipping) {
            var onDismiss = composer.rememberedValue()
            // The dismiss handler is created once and kept in the slot table, so later
            // recompositions reuse the same instance.
            if (onDismiss === Composer.Empty) {
                onDismiss = NotificationLambda(0)
                composer.updateRememberedValue(onDismiss)
            }
            val confirm = composableLambda(composer, 1937310613, true, ContinueScreenLambda(2, onContinue))
            // The compiled AlertDialog call: title primerIcon, text primerBody, every other slot default.
            composeWith(composer, 0) {
                AlertDialog(onDismiss as Function0<Unit>, confirm as @Composable () -> Unit,
                    title = primerIcon as @Composable () -> Unit, text = primerBody as @Composable () -> Unit)
            }
        } else {
            composer.skipToGroupEnd()
        }
        // A null scope means nothing can invalidate the group; otherwise the restart block repeats
        // the call with the same changed and onContinue.
        val scope = composer.endRestartGroup()
        if (scope != null) {
            scope.updateScope(ContinueScreenRestartLambda(changed, onContinue))
        }
    }
}
