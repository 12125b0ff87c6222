package ru.misaria.android.shared.notifications.data

import app.notify.ListItem
import app.notify.ListState
import app.notify.ShownReminder
import java.time.Instant

/** The kind-1 branch of app/screen/DispatchingLambda (which stays out of the build: see README). */
class RecordFiredReminder(
    private val ownerId: String?,
    private val item: ListItem?,
    private val instant: Instant?,
    private val tag: String?,
    private val key: String?,
) : (ListState) -> ListState {

    // Removes the items matching tag and key and records the shown reminder
    override fun invoke(input: ListState): ListState {
        var current = input
        val items = current.items
        // Changes state only when the owner matches and at least one item has this tag and
        // key; otherwise the same state is returned unchanged.
        if (current.ownerId == ownerId && items.any { it.tag == tag && it.entry.key == key }) {
            val list = ArrayList<ListItem>()
            for (other in items) {
                if (other.tag == tag && other.entry.key == key) {
                    continue
                }
                list.add(other)
            }
            current = current.copy(
                items = list,
                shown = current.shown + ShownReminder(item!!.entry.source, instant!!)
            )
        }
        return current
    }
}
