package app.comparison

import app.sync3.ProductComparisonEvent

/** The comparison screen's close button was tapped. */
data object CloseClicked : ProductComparisonEvent
