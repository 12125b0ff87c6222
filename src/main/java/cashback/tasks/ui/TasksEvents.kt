package cashback.tasks.ui

/** The tasks screen's plain events (no payload), as TasksViewModel.onEvent matches them. */
object BackClicked : TasksEvent
object RefreshClicked : TasksEvent
object IssueCardClicked : TasksEvent
object CloseClicked : TasksEvent
object AuthClicked : TasksEvent
/** The role request came back (or the screen resumed): recheck the default browser role. */
object RoleCheckRequested : TasksEvent
object ConflictDismissed : TasksEvent
object MessageDismissed : TasksEvent

/** One-off effects of TasksViewModel for the screen. */
sealed interface TasksEffect

/** Ask the system for the default browser role. */
object DefaultBrowserRoleRequested : TasksEffect
