package app.cashback.model

/** Task site; [isAuthorized] when its status is `Authorized`. */
data class TaskSite(val id: Int, val title: String, val status: String) {
    /**
     * Case-insensitive; any other status, including empty, is false.
     */
    val isAuthorized: Boolean
        get() = status.equals("Authorized", ignoreCase = true)
}
