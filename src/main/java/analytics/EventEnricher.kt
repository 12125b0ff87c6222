package analytics

import com.posthog.PostHogBeforeSend
import com.posthog.PostHogEvent

/**
 * Copies an outgoing PostHog event with `environment` set to the sink's
 * scope; an `environment` value already present is kept as
 * `apns_environment`.
 */
class EventEnricher(
    private val config: PostHogSink,
) : PostHogBeforeSend {

    override fun run(event: PostHogEvent): PostHogEvent {
        val props = event.properties ?: emptyMap()
        val appTag = config.scope

        // Insertion order matters: the incoming `environment` is copied aside before being
        // overwritten with the scope.
        val merged = buildMap<String, Any> {
            putAll(props)
            // Keep the original `environment` value under `apns_environment`.
            props["environment"]?.let { put("apns_environment", it) }
            put("environment", appTag)
        }

        // Returns a copy with a mutable map; the incoming event is not changed.
        return event.copy(properties = merged.toMutableMap())
    }

}
