/*
 * Event that pairs a cashback card with its application status.
 */
package app.cashback2

import app.cashback.model.ApplicationStatus
import app.cashback.model.CashbackCard

internal data class StatusOpened(
    val card: CashbackCard,
    val state: ApplicationStatus,
) : TaskEvent
