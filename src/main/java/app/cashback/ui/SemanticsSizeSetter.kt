/*
 * Publishes the stored size as progress-bar semantics on the receiver, against a fixed range of 0
 * to 1.
 */
package app.cashback.ui

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.progressBarRangeInfo

class SemanticsSizeSetter(private val size: Float) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(sc: SemanticsPropertyReceiver) {
        with(sc) {
            progressBarRangeInfo = ProgressBarRangeInfo(size, 0f..1f)
        }
    }
}
