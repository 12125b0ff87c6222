/*
 * Pairs a nullable Long reportId with a Boolean emailSent flag, with data-class equality and copy.
 */
package assistant

public data class DialogReportResult(
    val reportId: Long?,
    val emailSent: Boolean,
)
