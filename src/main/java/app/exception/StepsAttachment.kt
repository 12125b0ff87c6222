/*
 * Copies the shared steps deque into exception properties, taking the copy while holding lock so
 * holders of the same lock cannot change it mid-copy.
 */
package app.exception

import com.posthog.internal.PostHogLogger as Logger
import com.posthog.internal.PostHogSerializer as Serializer

internal class StepsAttachment(
    serializer: Serializer,
    logger: Logger,
) {
    companion object {
        private const val EXCEPTION_STEPS: String = "\$exception_steps"
    }

    val lock: Any = Any()

    val steps: ArrayDeque<Any> = ArrayDeque()

    fun attachSteps(properties: LinkedHashMap<String, Any>) {

        // An existing value is never replaced, and an empty deque adds no key.
        if (properties.containsKey(EXCEPTION_STEPS)) return

        val snapshot = synchronized(lock) {
            steps.map { it }
        }

        if (snapshot.isNotEmpty()) {
            properties[EXCEPTION_STEPS] = snapshot
        }
    }
}
