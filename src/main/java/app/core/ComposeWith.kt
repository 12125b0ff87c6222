package app.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Runs [body] on [composer], the way compiled Compose code calls a composable with an explicit
 * composer and changed flags: a composable lambda is a (Composer, Int) function underneath.
 */
@Suppress("UNCHECKED_CAST")
fun composeWith(composer: Composer, changed: Int, body: @Composable () -> Unit) {
    (body as (Composer, Int) -> Unit).invoke(composer, changed)
}
