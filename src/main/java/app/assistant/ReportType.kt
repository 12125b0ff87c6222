package app.assistant

/** The report sheet's choice under the name the sheet gives it: the report's reason. */
typealias ReportType = assistant.ReportReason
