package app.cashback2

/** What the cashback hub reports to CashbackViewModel.onEvent. */
interface TaskEvent
