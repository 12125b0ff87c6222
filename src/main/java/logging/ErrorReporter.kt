package logging

import android.util.Log

/** Logs a failure with the step it happened in. */
object ErrorReporter {
    fun report(phase: String, error: Throwable) {
        Log.w("Assistant", "phase=$phase error=${error.javaClass.simpleName}", error)
    }
}
