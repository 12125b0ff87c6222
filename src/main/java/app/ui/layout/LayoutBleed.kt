package app.ui.layout

import androidx.compose.ui.unit.dp

/** How far full-bleed content reaches past the screen's side padding. */
object LayoutBleed {
    val horizontal = 16.dp
    val vertical = 8.dp
}
