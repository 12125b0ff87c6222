package app.webview

/**
 * Holds a tab's pending permission request with separate answer and cancel actions.
 */
data class PermissionPrompt(
    val tabId: String,
    val result: (Boolean) -> Unit,
    val cancel: () -> Unit
)
