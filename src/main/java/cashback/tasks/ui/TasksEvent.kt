package cashback.tasks.ui

/** What the tasks screen reports to TasksViewModel.onEvent. */
interface TasksEvent
