package app.assistant

/** The product card's ViewModel under the name the report loaders give it. */
internal typealias ReportViewModel = ProductCardViewModel
