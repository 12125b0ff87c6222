package app.cashback3

import android.content.Context
import android.content.pm.PackageManager
import app.cashback.model.BankRegistry

/** The bank and marketplace apps of [BankRegistry] that are installed on this device. */
class Tab(private val context: Context) {
    fun installedPackages(): Set<String> =
        BankRegistry.bankPackageNames.filterIsInstance<String>().filterTo(mutableSetOf()) { name ->
            try {
                context.packageManager.getPackageInfo(name, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
}
