/*
 * Reads text assets into strings and lazily turns three rule files into sets of their lines, so
 * each rule file is read only once, on first access.
 */
package app.webview

import android.content.Context

class AssetTextReader(
    val context: Context
) {
    val hostRules : Lazy<Set<String>> = lazy { readAsset("host_rules.txt").lines().toSet() }

    val schemeRules : Lazy<Set<String>> = lazy { readAsset("scheme_rules.txt").lines().toSet() }

    val domainRules : Lazy<Set<String>> = lazy { readAsset("domain_rules.txt").lines().toSet() }

    fun readAsset(name: String): String {
        return context.assets.open(name).bufferedReader().use { it.readText() }
    }
}
