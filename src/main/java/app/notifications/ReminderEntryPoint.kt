package app.notifications

/** Entry point the reminder receiver and worker reach the container through. */
interface ReminderEntryPoint
