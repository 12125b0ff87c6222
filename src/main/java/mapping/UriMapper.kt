/*
 * Converts an input into a form that a Coil image request can load, with the conversion fixed by
 * kind at construction. Kind 0 wraps bytes in a ByteBuffer. Kind 1 turns a file Uri or a
 * schemeless Uri into a File. Kind 2 stringifies an HttpUrl, kind 3 turns a resource id into an
 * android.resource Uri, and kind 4 rewrites a name-based android.resource Uri into an id-based
 * one. Any other kind parses a String. A null result means the input is not converted.
 */
package mapping

import android.content.res.Resources
import android.net.Uri
import java.io.File
import java.nio.ByteBuffer
import coil.request.Options
import okhttp3.HttpUrl
import util.UriUtils

class UriMapper(val kind: Int) {

    fun map(data: Any, options: Options): Any? = when (kind) {
        0 -> ByteBuffer.wrap(data as ByteArray)
        1 -> {
            val uri = data as Uri
            if (UriUtils.isExcluded(uri)) null else {
                val scheme = uri.scheme
                if (scheme != null && scheme != "file") null
                else {
                    val path = uri.path.orEmpty()
                    // Requires an absolute path with at least one segment. For example, a
                    // schemeless "relative/x.png" gives null.
                    if (!path.startsWith('/') || uri.pathSegments.firstOrNull() == null) null
                    else when (uri.scheme) {
                        "file" -> uri.path?.let(::File)
                        else -> File(uri.toString())
                    }
                }
            }
        }
        2 -> (data as HttpUrl).toString()
        3 -> {
            val resId = (data as Number).toInt()
            val context = options.context
            val resources = try {
                // An unknown id either throws NotFoundException or yields no entry name, and both
                // make the result null.
                context.resources.takeIf { it.getResourceEntryName(resId) != null }
            } catch (_: Resources.NotFoundException) {
                null
            }
            if (resources == null) null
            else Uri.parse("android.resource://${context.packageName}/$resId")
        }
        4 -> {
            val uri = data as Uri
            if (uri.scheme != "android.resource" ||
                uri.authority.isNullOrBlank() ||
                uri.pathSegments.size != 2
            ) null
            else {
                val packageName = uri.authority.orEmpty()
                val packageManager = options.context.packageManager
                val packageResources = packageManager.getResourcesForApplication(packageName)
                val type = uri.pathSegments[0]
                val name = uri.pathSegments[1]
                val id = packageResources.getIdentifier(name, type, packageName)
                // An unknown name resolves to 0 and throws IllegalStateException rather than
                // returning null.
                if (id == 0) error("Invalid android.resource URI: $uri")
                Uri.parse("android.resource://$packageName/$id")
            }
        }
        else -> Uri.parse(data as String)
    }
}
