package app.browser.data

import android.os.Handler
import android.os.Looper

/**
 * The change executor of the snapshot observer ServiceFactory kind 10 starts: a change is handled
 * on the main thread, at once when it is already there, else posted to it.
 */
class TaskFactory(val kind: Int) : (() -> Unit) -> Unit {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    override fun invoke(command: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) command() else mainHandler.post(command)
    }
}
