package assistant

/**
 * A group of characteristics in a report: its [lines] under a [title].
 */
internal data class ReportDetail(val lines: List<String>, val title: String)
