package auth

import billing.GuestPurchaseTransfer
import kotlinx.coroutines.flow.StateFlow
import model.Account
import model.PendingVerification

/** Sign-in, sign-out and session recovery; session.SessionRepository is the implementation. */
interface AuthRepository : app.session.Repository {
    override val user: StateFlow<Account?>

    val pendingEmail: StateFlow<PendingVerification?>

    suspend fun validateOtpAttempt(guestId: Int, userId: Int)

    suspend fun confirmEmail(email: String, code: String, purchaseTransfer: GuestPurchaseTransfer): Account

    suspend fun signInAnonymously(previousUserId: Int?): Account

    suspend fun deleteAccount()

    suspend fun currentUser(): Account

    suspend fun expireIfCurrent(generation: Long?): Boolean

    suspend fun getPendingCodeFor(userId: Int): Int?

    suspend fun ensureSession(generation: Long?): Boolean

    suspend fun signInWithEmail(email: String, promoCode: String?): PendingVerification

    suspend fun signOut()
}
