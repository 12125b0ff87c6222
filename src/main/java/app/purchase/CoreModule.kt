package app.purchase

import android.content.Context
import androidx.webkit.internal.AssetHelper

/** The application-context module the container is built with; its context is the Application. */
class CoreModule(val context: Context) {
    companion object {
        /** The MIME type served for an asset path, text/plain when the extension is unknown. */
        @JvmStatic
        fun mimeTypeOf(path: String): String = AssetHelper.guessMimeType(path)
    }
}
