package app.assistant.route

/**
 * An error shown on the assistant screens: a [Server] text as given, or a [LocalText] string resource.
 */
interface ReportError
