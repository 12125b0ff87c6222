package app.tabs

/** What the tabs sheet reports to TabsViewModel. */
sealed interface TabsEvent

object CloseAllClicked : TabsEvent

object DoneClicked : TabsEvent

object NewTabClicked : TabsEvent

object BackPressed : TabsEvent

object HomePressed : TabsEvent

/** The name TabsViewModel gives the new-tab event. */
typealias InitBlock = NewTabClicked
