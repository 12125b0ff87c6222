package app.insets

import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.ui.Modifier

/** Keeps a full-screen layout clear of the system bars, the cutout and the keyboard. */
fun Modifier.screenPadding(): Modifier = safeDrawingPadding()
