/*
 * Turns a FailureReason into a stable text key through reasonKey, or into a localized message
 * through errorMessage while inside composition. Both methods branch over the same reasons, so a
 * new reason has to be added to both. Two preview lambdas hand a navigation entry to the email and
 * code screens without reading the entry.
 */
package auth

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import app.auth.email.EmailRoute
import code.AuthCodeScreen
import com.vffin.browsershell.R

object AuthErrors {

    /**
     * Object reasons are matched by equality, while ResendCooldown and RateLimited are matched by
     * type, so the values they carry do not change the key. Any reason not listed throws
     * NoWhenBranchMatchedException.
     */
    fun reasonKey(q: FailureReason): String = when (q) {
        InvalidEmail -> "invalid_email";
        InvalidCode -> "invalid_code"
        AttemptsExceeded -> "attempts_exceeded"
        NoActiveCode -> "no_active_code";
        AccountDeleted -> "account_deleted"
        is ResendCooldown -> "resend_cooldown";
        is RateLimited -> "rate_limited"
        Offline -> "offline"
        ServerError -> "server"
        else -> throw NoWhenBranchMatchedException()
    }

    /** Localized message for a failure. */
    @Composable
    fun errorMessage(d: Failure): String = stringResource(
        when (d.reason) {
            InvalidEmail -> R.string.auth_email_invalid
            InvalidCode -> R.string.auth_code_wrong
            AttemptsExceeded -> R.string.auth_code_attempts_exceeded
            // NoActiveCode is shown to the user with the expired-code message.
            NoActiveCode -> R.string.auth_code_expired
            AccountDeleted -> R.string.auth_account_deleted
            is ResendCooldown -> R.string.auth_code_already_sent
            is RateLimited -> R.string.auth_rate_limited
            Offline -> R.string.auth_network_error
            ServerError -> R.string.auth_server_error
            else -> throw NoWhenBranchMatchedException()
        }
    )

    /**
     * The back stack entry is ignored, and EmailRoute is composed with no arguments.
     */
    val errorPreviewLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        EmailRoute()
    }

    val errorPreviewAltLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AuthCodeScreen()
    }
}
