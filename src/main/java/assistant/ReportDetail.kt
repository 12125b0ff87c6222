package assistant

/**
 * A group of characteristics in a report: a [title] and its [lines].
 */
internal data class ReportDetail(val title: String, val lines: List<AssistantLine>)
