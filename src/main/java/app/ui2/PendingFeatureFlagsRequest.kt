/*
 * Holds one feature flags request's ids and groups, with internal and caller callbacks kept in
 * separate lists.
 */
package app.ui2

import com.posthog.PostHogOnFeatureFlags as FeatureFlagsCallback

data class PendingFeatureFlagsRequest(
        val distinctId: String,
        val anonymousId: String?,
        val groups: Map<String, Any>?,
        val internalOnFeatureFlags: List<FeatureFlagsCallback>,
        val onFeatureFlags: List<FeatureFlagsCallback>
)
