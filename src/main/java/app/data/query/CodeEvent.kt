package app.data.query

/** Input from the code screen. */
interface CodeEvent

/** The resend link was tapped. */
data object ResendClicked : CodeEvent

/** The back arrow was tapped. */
data object BackClicked : CodeEvent
