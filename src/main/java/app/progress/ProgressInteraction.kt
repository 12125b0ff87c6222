package app.progress

/** The name the page-interaction updates give [page.ProgressKind]. */
typealias ProgressInteraction = page.ProgressKind
