/*
 * Tasks-screen event that logs analytics and opens the shop's host.
 */
package cashback.tasks.ui

import app.cashback.model.KnownApp

data class ShopClicked(val shop: KnownApp) : TasksEvent
