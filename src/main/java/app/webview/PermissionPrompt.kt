package app.webview

/**
 * Holds a tab's pending permission request with separate answer and cancel actions.
 */
data class PermissionPrompt(
    val tabId: String,
    val result: (Boolean) -> Unit,
    val cancel: () -> Unit
) {
    /** The activity's permission result: granted only when every asked permission was. */
    fun callback(status: Map<String, Boolean>) = result(status.isNotEmpty() && status.values.all { it })
}
