package util

import android.net.Uri

/** Address checks of the image mappers (mapping/UriMapper). */
object UriUtils {
    /** A file:///android_asset/... address names a bundled asset, not a file on disk. */
    fun isExcluded(uri: Uri): Boolean = uri.scheme == "file" && uri.pathSegments.firstOrNull() == "android_asset"
}
