package app.services

import app.data.Repository

/**
 * A use-case the view-model factory combines from two or three dependencies: the sessions with the
 * session storage (profile, cashback hub), the navigator with the order notices (browser page), the
 * auth backend with the API client and the sessions (product card).
 */
class ServiceCombiner(
    val first: Any?,
    val second: Any?,
    val third: Any?,
) {
    constructor(first: Any?, second: Any?) : this(first, second, null)

    /** Over (sessions, storage): starts the session again after a sign-out, a guest one. */
    suspend fun refresh() {
        (first as Repository).currentUser()
    }
}
