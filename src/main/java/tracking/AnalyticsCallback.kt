package tracking

import analytics.AnalyticsSink

/** The analytics sink handed to a background sender, with the [kind] of report it sends. */
class AnalyticsCallback(val kind: Int, val analytics: AnalyticsSink)
