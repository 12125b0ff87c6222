package app.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.ui.graphics.vector.ImageVector

/** Icons of the browser's address bar. */
object FindElements {
    /** Shown before the address of a page loaded over https. */
    fun getLockIcon(): ImageVector = Icons.Filled.Lock
}
