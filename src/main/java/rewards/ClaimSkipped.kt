package rewards

/** The task was not claimed: no offer id, locked, or already completed; no call was made. */
object ClaimSkipped : ClaimOutcome
