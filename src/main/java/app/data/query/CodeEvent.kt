package app.data.query

/** Input from the code screen. */
interface CodeEvent
