package app.cashback.model

/** Where a section's data came from: fresh from the server, the cache, or nowhere (error). */
enum class LoadStatus {
    FRESH,
    CACHED,
    ERROR,
}
