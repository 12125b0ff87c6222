package errors

import app.cashback.model.AuthState
import app.network.ApiException
import java.io.IOException

/** Why a cashback request failed: 401 needs a sign-in, no connection is offline, the rest is the server's. */
fun Throwable.toAuthState(): AuthState = when {
    this is ApiException && statusCode == 401 -> AuthState.NEEDS_AUTH
    this is IOException -> AuthState.OFFLINE
    else -> AuthState.SERVER
}
