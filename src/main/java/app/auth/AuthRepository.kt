package app.auth

/** The profile's session work after a sign-out: the session is started again (a guest one). */
interface AuthRepository {
    suspend fun refresh()
}
