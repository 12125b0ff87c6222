/*
 * Passes a WebView script result back to a suspended coroutine. onReceiveValue resumes the
 * continuation only while it is still active, so a waiter that was cancelled or already resumed is
 * left alone. Kind 0 resumes with the result parsed as a JSON object, and other kinds pass the raw
 * string through.
 */
package app.webview

import android.webkit.ValueCallback
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

// Resumes the waiting coroutine with a script result; kind 0 parses it as a JSON object.
class ScriptResultCallback(
    val continuation: CancellableContinuation<Any?>,
    val kind: Int,
) : ValueCallback<String> {

    /**
     * Builds a kind 0 callback.
     */
    constructor(continuation: CancellableContinuation<Any?>, scope: CoroutineScope) : this(continuation, 0)

    override fun onReceiveValue(value: String?) {
        when (kind) {
            0 -> {
                if (continuation.isActive) {
                    // A null value, malformed JSON or a non-object such as [1,2] all resume with
                    // null. {"a":1} resumes with that object.
                    val parsed = runCatching {
                        Json.parseToJsonElement(value!!) as? JsonObject
                    }.getOrNull()
                    continuation.resume(parsed)
                }
            }
            1 -> {
                if (continuation.isActive) {
                    continuation.resume(value)
                }
            }
            else -> {
                if (continuation.isActive) {
                    continuation.resume(value)
                }
            }
        }
    }
}
