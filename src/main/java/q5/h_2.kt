package q5

/** When the order pages of a domain were last checked for an account (epoch millis), or null if never. */
interface h_2 {
    suspend fun lastCheckedAt(accountId: Int, domain: String): Long?
}
