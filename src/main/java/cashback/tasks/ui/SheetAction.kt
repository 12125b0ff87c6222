/*
 * Tasks-screen event for a sheet tap, used only for analytics.
 */
package cashback.tasks.ui

data class SheetAction(val kind: String, val action: String, val state: String) : TasksEvent
