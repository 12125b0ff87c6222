package assistant

/** One report section: its [title], a [status] and the section [text]. */
internal data class ReportSection(val title: String, val status: String, val text: String)
