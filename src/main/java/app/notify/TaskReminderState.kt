/*
 * Holds a task reminder's reward amount and a shops number defaulting to zero.
 */
package app.notify

import java.math.BigDecimal

data class TaskReminderState(val reward: BigDecimal, val shops: Int = 0)
