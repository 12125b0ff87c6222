/*
 * Describes a detectable app; allPackageNames joins the main and alternative package names and is
 * rebuilt on each read.
 */
package app.cashback.model

data class DetectableApp(
    val packageName: String,
    val title: String,
    val kind: AppKind,
    val scheme: String,
    val alternativePackages: Set<String>,
) {
    val allPackageNames: Set<String>
        get() = setOf(packageName) + alternativePackages
}
