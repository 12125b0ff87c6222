/*
 * A snapshot of the code screen, replaced through copy on every change.
 */
package app.data.query

import auth.Failure

data class CodeUiState(
    val email: String,
    val length: Int,
    val resendAt: Long,
    val resent: Boolean,
    val busy: Boolean,
    val error: Failure?,
)
