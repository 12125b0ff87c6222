/*
 * Task event that carries the kind of task clicked, as a string.
 */
package app.cashback2

data class TaskClicked(val kind: String) : TaskEvent
