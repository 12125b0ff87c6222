package app.notice

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.LocalAppColors
import kotlinx.coroutines.delay

/**
 * The app-wide notice posted on the NoticeBoard: a bar at the bottom of the screen that closes on
 * a tap or by itself after a few seconds.
 */
@Composable
fun NoticeBanner(text: String, onDismiss: () -> Unit) {
    // Keyed on the text, so a newer notice restarts the timer.
    LaunchedEffect(text) {
        delay(4000L)
        onDismiss()
    }
    val colors = LocalAppColors.current
    Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.BottomCenter) {
        Box(
            Modifier.fillMaxWidth()
                .background(colors.gray900, RoundedCornerShape(12.dp))
                .clickable(onClick = onDismiss)
                .padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            Text(text, color = colors.background)
        }
    }
}
