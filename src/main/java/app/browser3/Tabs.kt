/*
 * Holds the tabs and the active id; lookup falls back to the last tab.
 */
package app.browser3

data class Tabs(
    val tabs: List<Tab>,
    val activeTabId: String,
) {
    fun getActiveTab(): Tab? = tabs.find { it.id == activeTabId } ?: tabs.lastOrNull()
}
