package app.notifications

import androidx.lifecycle.u0_2
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The current FCM registration token. A failed fetch throws; an empty token counts as none
 * (null).
 */
internal suspend fun awaitPushToken(): String? = suspendCancellableCoroutine { continuation ->
    u0_2().fetchToken().addOnCompleteListener { task ->
        if (task.isSuccessful) {
            continuation.resume(task.result?.takeIf { it.isNotEmpty() })
        } else {
            continuation.resumeWithException(task.exception ?: IllegalStateException("FCM token fetch failed"))
        }
    }
}
