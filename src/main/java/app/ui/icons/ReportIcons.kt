package app.ui.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MailOutline
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.ui.graphics.vector.ImageVector

/** Icon of the "report an error" choice. */
val ReportErrorIcon: ImageVector get() = Icons.Outlined.Warning

/** Icon of the "write to support" choice. */
val ReportSupportIcon: ImageVector get() = Icons.Outlined.MailOutline
