package app.browser3

/** A prompt the browser page shows over the tab: open a bank app, download a file, or no bank app. */
sealed interface Dialog

/** The name Bank and Download give the prompt type. */
typealias Action = Dialog

/** The bank link had no app to open it. */
object BankDialogMissing : Dialog
