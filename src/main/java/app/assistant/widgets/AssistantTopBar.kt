package app.assistant.widgets

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.List
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.assistant4.AppIconButton
import app.assistant4.AssistantLogo
import app.theme.LocalAppColors
import app.theme.LocalAppTypography
import com.vffin.browsershell.R

/**
 * The chat screen's top bar: back on the left, the assistant's logo (or [title]) in the middle,
 * new chat, chat history and the report dialog on the right.
 */
@Composable
fun AssistantTopBar(
    title: String?,
    onClose: () -> Unit,
    onNewChat: () -> Unit,
    onOpenHistory: () -> Unit,
    onReport: () -> Unit,
) {
    Box(Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 8.dp)) {
        AppIconButton(onClick = onClose, modifier = Modifier.align(Alignment.CenterStart)) {
            Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = stringResource(R.string.assistant_close))
        }
        if (title == null) {
            AssistantLogo(Modifier.align(Alignment.Center))
        } else {
            Text(
                title,
                modifier = Modifier.align(Alignment.Center),
                color = LocalAppColors.current.textPrimary,
                style = LocalAppTypography.current.textStyle13,
                maxLines = 1,
            )
        }
        Row(Modifier.align(Alignment.CenterEnd)) {
            AppIconButton(onClick = onNewChat) {
                Icon(Icons.Outlined.Add, contentDescription = stringResource(R.string.assistant_new_chat))
            }
            AppIconButton(onClick = onOpenHistory) {
                Icon(Icons.Outlined.List, contentDescription = stringResource(R.string.assistant_history))
            }
            AppIconButton(onClick = onReport) {
                Icon(Icons.Outlined.Warning, contentDescription = stringResource(R.string.assistant_report_title))
            }
        }
    }
}

/** A plain top bar with back on the left and [title] in the middle (the product report's page layout). */
@Composable
fun AssistantTopBar(
    title: String,
    onBack: () -> Unit,
    titleStyle: TextStyle,
    titleMaxLines: Int,
) {
    Box(Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 8.dp)) {
        AppIconButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)) {
            Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = stringResource(R.string.assistant_close))
        }
        Text(
            title,
            modifier = Modifier.align(Alignment.Center).padding(horizontal = 48.dp),
            color = LocalAppColors.current.textPrimary,
            style = titleStyle,
            maxLines = titleMaxLines,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
