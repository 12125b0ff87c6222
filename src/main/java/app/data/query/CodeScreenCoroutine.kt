/*
 * A single suspend function object whose behaviour is picked by kind, with its captured values
 * cast back to their types when it is invoked. Kind 0 resets the code input after an InvalidCode
 * failure, and kind 1 submits a code once it is complete. Kind 2 starts two tasks in the receiver
 * scope. Kind 3 rewrites the stored reminder schedule inside a preferences edit. Any other kind
 * shows an error.
 */
package app.data.query

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.datastore.preferences.core.MutablePreferences
import auth.InvalidCode
import app.cashback.ui.showError
import app.indicator.Indicator
import app.input.InputState
import app.input.InputStateTask
import app.notifications.ReminderScheduleStore
import app.notifications.StoredReminder
import app.notifications.StoredSchedule
import app.notifications.StoredShown
import app.notify.ListState
import app.tasks.ScopeTask
import app.text.TextSession
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

class CodeScreenCoroutine private constructor(
    private val kind: Int,
    private val subject: Any?,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
) : suspend (Any?) -> Unit {

    /**
     * Builds kind 1 and stores code as second and onEvent as third, which is the order the casts
     * in branch 1 expect, not the parameter order.
     */
    constructor(
        state: CodeUiState,
        focusManager: FocusManager,
        onEvent: (CodeEvent) -> Unit,
        code: MutableState<String>,
    ) : this(1, state, focusManager, code, onEvent)

    /**
     * Leaves subject null, which the else branch requires before it calls showError.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) : this(kind, null, first, second, third)

    constructor(
        subject: Any?,
        first: Any?,
        second: MutableState<*>,
        third: MutableState<*>,
        kind: Int,
    ) : this(kind, subject, first, second, third)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(receiver: Any?) {
        when (kind) {
            0 -> {
                val state = subject as CodeUiState
                // Only an InvalidCode failure resets the input. The typed code is cleared and the
                // error flag is set before focus is requested again.
                if (state.error?.reason == InvalidCode) {
                    (second as MutableState<String>).value = ""
                    (third as MutableState<Boolean>).value = true
                    (first as FocusRequester).requestFocus()
                }
            }
            1 -> {
                val code = second as MutableState<String>
                val length = code.value.length
                val state = subject as CodeUiState
                // Submits only when the typed length equals state.length exactly and no request is
                // pending. For example, with length 4 the input "123" does nothing, while "1234"
                // clears focus and sends CodeEntered("1234").
                if (length == state.length && !state.busy) {
                    (first as FocusManager).clearFocus()
                    (third as (CodeEvent) -> Unit).invoke(CodeEntered(code.value))
                }
            }
            2 -> {
                val scope = receiver as CoroutineScope
                val session = first as TextSession
                // UNDISPATCHED runs each block at once, up to its first suspension, so the first
                // task has started before the second is launched.
                scope.launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = InputStateTask(session, second as InputState, 0),
                )
                scope.launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = ScopeTask(session, third as Indicator, 19),
                )
            }
            3 -> {
                // The receiver is the preferences under edit; the current stored value is decoded,
                // passed through transform, and written back under the same key.
                val preferences = receiver as MutablePreferences
                val transform = first as (ListState) -> ListState
                val store = second as ReminderScheduleStore
                val key = ReminderScheduleStore.REMINDER_SCHEDULE_STATE_KEY
                // preferences[key] is null when the key was never written, and decode receives
                // that null.
                val schedule = transform.invoke(store.decode(preferences[key]))
                val json = store.json
                // Instants are stored as epoch millis and enum types as their names; a null at
                // stays null.
                val stored = StoredSchedule(
                    schedule.at?.toEpochMilli(),
                    schedule.owner,
                    schedule.items.map { item ->
                        val reminder = item.reminder
                        StoredReminder(
                            reminder.id,
                            reminder.type.name,
                            reminder.time.toEpochMilli(),
                            reminder.title,
                            reminder.text,
                            reminder.payload,
                            item.state,
                            item.label,
                        )
                    },
                    schedule.shown.map { shown -> StoredShown(shown.type.name, shown.at.toEpochMilli()) },
                    schedule.nonce,
                )
                // The transformed schedule is also put in the ObjectRef, so the caller can read
                // the result after the edit finishes.
                preferences[key] = json.encodeToString(StoredSchedule.serializer(), stored)
                (third as Ref.ObjectRef<ListState>).element = schedule
            }
            else -> {
                // With a non-null subject this branch does nothing.
                if (subject == null) {
                    showError(
                        first as (Any?) -> Unit,
                        second as MutableState<Any?>,
                        third as MutableState<Any?>,
                    )
                }
            }
        }
    }
}
