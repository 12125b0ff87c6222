package app.symbols

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.ui.graphics.vector.ImageVector

/** Page state icons of the browser's address bar. */
object PageIcons {
    /** Shown before the address of a page that is not loaded over https. */
    fun unsecured(): ImageVector = Icons.Filled.Warning
}
