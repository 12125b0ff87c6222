package rewards

import app.cashback.model.RewardCapStatus

/** The server refused the claim with a 409 conflict, for [status]. */
data class ClaimRejected(val status: RewardCapStatus) : ClaimOutcome
