package app.cashback.routes

/** A one-time effect the cashback hub hands to its screen (see CashbackViewModel.eventFlow). */
interface Route
