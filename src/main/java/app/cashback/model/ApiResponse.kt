package app.cashback.model

/** A backend response of type [T], as a request in flight ([Flight]) gives it. */
class ApiResponse<T>
