package analytics

/**
 * Event sent to every tracker. Each parameter value must match the type
 * declared by its key, otherwise construction fails.
 */
class AnalyticsEvent(
    val name: AnalyticsEventType,
    parameters: Map<AnalyticsKey, Any>,
) {
    val parameters: Map<String, Any> = parameters
        .map { (key, value) ->
            val ok = when (key.type) {
                ParameterType.STRING -> value is String
                ParameterType.INT -> value is Int
                // NaN and infinite doubles are rejected along with non-Double values; an Int
                // passed for a NUMBER key also fails.
                ParameterType.NUMBER -> value is Double && value.isFinite()
                ParameterType.BOOL -> value is Boolean
            }
            require(ok) { "Invalid type for ${key.name}" }
            // Keys are reduced to their names, so two keys with the same name leave only the last
            // value.
            key.name to value
        }
        .toMap()
}
