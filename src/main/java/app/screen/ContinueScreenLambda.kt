package app.screen

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import app.assistant.ScreenContentLambda
import app.core.composeWith
import app.ui4.PrimerScreens

/**
 * Composable bodies of the notification primer dialog, selected by [kind]: kind 2 is the confirm
 * button, which runs [onContinue].
 */
class ContinueScreenLambda(
    @JvmField val kind: Int,
    @JvmField val onContinue: Function0<Unit>,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        when (kind) {
            2 -> if ((changed and 3) != 2 || !composer.skipping) {
                composeWith(composer, 0) {
                    TextButton(onClick = onContinue) { ScreenContentLambda(10).invoke(this, currentComposer, 0) }
                }
            } else {
                composer.skipToGroupEnd()
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}

/** Recomposes [PrimerScreens.showContinueScreen] with its original changed flags (bit 0 forced). */
class ContinueScreenRestartLambda(
    @JvmField val changed: Int,
    @JvmField val onContinue: Function0<Unit>,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, ignored: Int) {
        PrimerScreens.showContinueScreen(onContinue, composer, changed or 1)
    }
}
