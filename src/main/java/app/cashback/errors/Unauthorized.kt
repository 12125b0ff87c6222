package app.cashback.errors

import app.cashback.routes.isUnauthorized

/** The call failed for want of a valid session (HTTP 401). */
fun isUnauthorized(error: Throwable): Boolean = error is Exception && error.isUnauthorized()
