package rewards

/** How a task reward claim ended (see ClaimService.claimReward). */
sealed interface ClaimOutcome
