/*
 * One stored tab row, its position taken from TabStore's per-id counter.
 */
package app.browser.data

data class TabEntity(
    val id: String,
    val url: String,
    val title: String,
    val position: Long,
)
