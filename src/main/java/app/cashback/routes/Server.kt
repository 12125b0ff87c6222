package app.cashback.routes

// Текст ошибки, пришедший с сервера.
data class Server(val text: String) : ErrorMessage
