package cashback.withdraw

/** What the withdraw screen reports to its view model (amount changes, submit). */
internal interface ToolCallJob
