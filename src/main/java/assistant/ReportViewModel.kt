package assistant

/**
 * One update of the product-comparison stream: a summary text fragment, matches, or a per-marketplace result.
 */
interface ReportViewModel
