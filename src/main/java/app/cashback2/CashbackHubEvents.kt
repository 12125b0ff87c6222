package app.cashback2

import app.cashback.model.CardKind
import app.cashback.model.KnownApp

// The cashback hub's events (CashbackViewModel.onEvent).

data object BackPressed : TaskEvent

data object SignInPressed : TaskEvent

data object ProfilePressed : TaskEvent

/** The balance card's "issue a card" button. */
data object IssueCardPressed : TaskEvent

data object WithdrawPressed : TaskEvent

data object HistoryPressed : TaskEvent

/** The marketplace accounts banner: the accounts screen opens. */
data object OpenAccounts : TaskEvent

data object RefreshRequested : TaskEvent

data object PullRefresh : TaskEvent

data object Reload : TaskEvent

/** The daily-bonus claim button. */
data object StatusTap : TaskEvent

/** The daily-bonus success sheet was closed. */
data object CloseSheet : TaskEvent

/** The support button: the screen gets a ComposeMail effect. */
data object MailAppOpen : TaskEvent

/** The screen found no app for the mail intent. */
data object MailAppMissing : TaskEvent

/** The message banner was dismissed. */
data object Dismiss : TaskEvent

/** The absorbed summary's button: the summary closes and the data reloads. */
data object RetryClicked : TaskEvent

/** The first-purchase congratulation was closed. */
data object Cancel : TaskEvent

/** The first-purchase congratulation's "issue a card" button. */
data object IssueFromFirst : TaskEvent

data object ResetSession : TaskEvent

/** The answer to the card sheet's reapply prompt for [offerId]. */
data class ReapplyAnswered(val offerId: Int, val kind: CardKind, val confirmed: Boolean) : TaskEvent

/** The card status sheet of offer [id] was closed. */
data class StatusClosed(val id: Int) : TaskEvent

/** A marketplace row of the accounts screen was tapped: its site opens in the browser. */
data class LoginSite(val app: KnownApp?) : TaskEvent
