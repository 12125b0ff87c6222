/*
 * Tasks-screen event that may trigger the default browser role request.
 */
package cashback.tasks.ui

import app.cashback.model.PurchaseSetting

data class DefaultBrowserClicked(val task: PurchaseSetting) : TasksEvent
