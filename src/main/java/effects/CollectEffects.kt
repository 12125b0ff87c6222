package effects

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import kotlinx.coroutines.flow.Flow

/**
 * Collects one-off [effects] while the caller is in composition and hands each to [onEffect]; the
 * latest [onEffect] is used, and collection restarts only when the flow itself changes.
 */
@Composable
fun <T> CollectEffects(effects: Flow<T>, onEffect: suspend (T) -> Unit) {
    val handler = rememberUpdatedState(onEffect)
    LaunchedEffect(effects) {
        effects.collect { effect -> handler.value(effect) }
    }
}
