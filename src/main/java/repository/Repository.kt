package repository

/** The session repository under the name the sign-out helper and the bank-apps reporter import it with. */
typealias Repository = auth.AuthRepository
