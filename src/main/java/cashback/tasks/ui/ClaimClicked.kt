/*
 * Tasks-screen event carrying the task the user asked to claim.
 */
package cashback.tasks.ui

import app.cashback.model.PurchaseSetting

data class ClaimClicked(val task: PurchaseSetting) : TasksEvent
