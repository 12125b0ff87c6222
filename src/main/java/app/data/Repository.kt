package app.data

/** The session repository as the app container hands it out. */
typealias Repository = auth.AuthRepository
