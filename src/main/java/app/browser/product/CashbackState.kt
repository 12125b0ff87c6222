package app.browser.product

/** What the cashback row under the address bar shows for the current page. */
sealed interface CashbackState

/** The name Rate and Estimate give the state they carry. */
typealias Calculation = CashbackState

/** The shop's cashback limit is used up. */
object CashbackLimit : CashbackState

/** No cashback for this page: the row is not drawn. */
object CashbackNone : CashbackState
