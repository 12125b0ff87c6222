/*
 * A field-level error message, copied from each decoded error detail into ApiException.
 */
package app.network

data class ErrorDetail(val target: String?, val message: String?)
