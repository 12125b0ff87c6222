/*
 * Event pairing a report reason with the user's free-text comment.
 */
package app.assistant3

import assistant.ReportReason

data class ReportSubmitted(val reason: ReportReason, val comment: String) : AssistantEvent
