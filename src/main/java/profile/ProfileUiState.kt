/*
 * Immutable profile screen snapshot: session fields, sign-out and deletion progress flags, and an
 * optional string-resource message with its title.
 */
package profile

import com.vffin.browsershell.R

data class ProfileUiState(
    val name: String? = null,
    val email: String? = null,
    val identity: String? = null,
    val debug: Boolean,
    val canDeleteAccount: Boolean = false,
    val signingOut: Boolean = false,
    val deletingAccount: Boolean = false,
    val message: Int? = null,
    val messageTitle: Int = R.string.profile_message_title,
)
