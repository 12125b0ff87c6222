package assistant

/**
 * The active tab as the assistant sees it: its [tabId], its [url] and its [title].
 */
data class AssistantPage(val tabId: String, val url: String, val title: String)
