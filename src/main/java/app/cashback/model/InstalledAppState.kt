/*
 * Records, for one scheme, whether the app behind it is installed.
 */
package app.cashback.model

data class InstalledAppState(
    val scheme: String,
    val installed: Boolean,
)
