package app.tabs

/** What the tabs sheet reports to TabsViewModel. */
sealed interface TabsEvent

object CloseAllClicked : TabsEvent

/** The new-tab button. */
object InitBlock : TabsEvent

object BackPressed : TabsEvent

object HomePressed : TabsEvent

/** The names the tabs sheet gives the new-tab button and its "done" link. */
typealias NewTabClicked = InitBlock
typealias DoneClicked = HomePressed
