/*
 * Event holding the URL of a link the user clicked.
 */
package app.assistant

data class LinkClicked(val url: String) : ProductReportEvent
