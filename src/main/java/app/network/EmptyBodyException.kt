package app.network

/**
 * A success response without a usable body: empty, malformed or of an unexpected status.
 */
class EmptyBodyException : ApiFailure("Некорректный ответ сервера")
