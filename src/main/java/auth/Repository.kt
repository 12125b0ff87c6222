package auth

/** The session repository under the name the assistant's jobs import it with. */
typealias Repository = AuthRepository
