package app.assistant3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.LocalAppColors
import app.theme.LocalAppTypography
import assistant.AssistantSession

/** The kind-8 branch of app/ui/ComposeContentLambda.kt (which stays out of the build: see README). */
internal class StatusLineItem(private val assistantState: AssistantUiState, private val session: AssistantSession) {
    @Composable
    operator fun invoke() {
        val modifier = Modifier
        Row(modifier.padding(horizontal = 16.dp), Arrangement.spacedBy(12.dp), Alignment.CenterVertically) {
            val currentSession = assistantState.session
            // The progress spinner shows only while the session is busy and a run is pending.
            if (currentSession.isTyping && currentSession.run != null) {
                CircularProgressIndicator(modifier.size(20.dp), strokeWidth = 2.dp)
            }
            Text(session.status, color = LocalAppColors.current.textSecondary, style = LocalAppTypography.current.listItemLabel)
        }
    }
}
