/*
 * Report dialog state; the defaults describe a closed, idle dialog with no result.
 */
package app.assistant3

import assistant.DialogReportResult

data class ReportDialogUiState(
	val open: Boolean = false,
	val sending: Boolean = false,
	val failed: Boolean = false,
	val result: DialogReportResult? = null,
)
