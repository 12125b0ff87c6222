package page

/** Whether the page loads normally or waits on the site's own check (an antibot challenge) or login. */
enum class ProgressKind { NORMAL, CHALLENGE, AUTHENTICATION }

/** The error kinds of a failed load. */
typealias ErrorKind = app.browser3.LoadError
