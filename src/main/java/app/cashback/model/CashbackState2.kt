package app.cashback.model

/** The screens' name for the cashback state. */
typealias CashbackState2 = CashbackState
