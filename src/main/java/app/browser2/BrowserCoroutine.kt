/*
 * Runs one of several suspend actions chosen by kind. Each casts the stored state, and sometimes
 * the incoming argument, to the type that kind needs and applies a Boolean to it. Kinds 0–2 use
 * the Boolean fixed at construction, kinds 3 and 4 take it from the argument, and any other kind
 * casts the argument to b_2 and calls e with the constructor value.
 */
package app.browser2

import android.content.ComponentName
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.work.impl.background.systemalarm.RescheduleReceiver
import session.SessionStore
import app.ui3.n_2
import f4.b_2
import compose.ui.u4_2

/** Suspend blocks that apply [value] (or the received argument) to [state]; [kind] selects which one runs. */
class BrowserCoroutine(private val kind: Int, private val state: Any?, private val value: Boolean) :
    suspend (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(argument: Any?) {
        when (kind) {
            // Only false is written; a true value leaves the state as it was.
            0 -> if (!value) (state as MutableState<Boolean>).value = false
            1 -> {
                val backCallback = state as n_2
                val enabled = value
                // e() on f runs only on a true-to-false change of a, and only while g is false; a
                // is then set to the new value and c, if present, is invoked.
                if (!enabled && !backCallback.g && backCallback.a) {
                    backCallback.f?.e()
                }
                backCallback.a = enabled
                (backCallback.c as (() -> Unit)?)?.invoke()
            }
            2 -> (state as (Boolean) -> Unit)(value)
            3 -> {
                // A non-Boolean argument makes this cast throw ClassCastException.
                val enabled = argument as Boolean
                val appContext = state as Context
                a6.l_2.a(
                    appContext.packageManager,
                    ComponentName(appContext, RescheduleReceiver::class.java),
                    enabled,
                    a6.j_2.a,
                )
            }
            // a() runs only when the argument is false.
            4 -> if (!(argument as Boolean)) (state as u4_2).a()
            else -> (argument as b_2).e(SessionStore.wasRealKey, value)
        }
    }
}
