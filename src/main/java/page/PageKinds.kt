package page

/** Whether the page loads normally or waits on the site's own check (an antibot challenge). */
enum class ProgressKind { NORMAL, CHALLENGE }

/** The error kinds of a failed load. */
typealias ErrorKind = app.browser3.LoadError
