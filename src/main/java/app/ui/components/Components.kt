/*
 * Builds reusable screen pieces, namely a header, buttons, a progress track and a card, from
 * Material3 and foundation layouts. Each reads its colours from LocalAppColors, and any text style
 * from LocalTextStyles, during composition. A theme provided higher up therefore restyles all of
 * them without extra arguments.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.LocalAppColors
import app.theme.LocalTextStyles

/** A screen header: back arrow and title in a row, then [content] below. */
@Composable
fun header(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        // The fixed 56dp row height keeps the header the same height whatever the title's font
        // size.
        Row(Modifier.fillMaxWidth().height(56.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null, tint = LocalAppColors.current.icon)
            }
            Text(title, style = LocalTextStyles.current.title, color = LocalAppColors.current.textPrimary)
        }
        // Content runs in the outer Column's scope, so it stacks below the header row and can use
        // ColumnScope modifiers such as weight.
        content()
    }
}

/** The filled accent button; [height] in dp. */
@Composable
fun primaryButton(
    text: String,
    modifier: Modifier = Modifier,
    height: Int = 48,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // No fillMaxWidth is added here, unlike actionButton, so the button is only as wide as its
    // label unless the caller's modifier sizes it.
    Button(
        onClick = onClick,
        modifier = modifier.height(height.dp),
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = LocalAppColors.current.accent,
            contentColor = LocalAppColors.current.onAccent,
        ),
    ) {
        Text(text, style = LocalTextStyles.current.buttonLabel)
    }
}

/** A thin progress track filled to [progress] (0..1). */
@Composable
fun progressBar(progress: Float, modifier: Modifier = Modifier) {
    // The outer Box is the 6dp track. Clipping it to a 3dp radius, half its height, rounds both
    // ends.
    Box(
        modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp))
            .background(LocalAppColors.current.surfaceVariant),
    ) {
        // The fill's width is a fraction of the track. A progress of 0.4 gives 40%, and -0.2 or
        // 1.5 are clamped to 0% and 100%.
        Box(
            Modifier.fillMaxWidth(progress.coerceIn(0f, 1f)).height(6.dp)
                .background(LocalAppColors.current.accent, RoundedCornerShape(3.dp)),
        )
    }
}

/** A white rounded card whose children are [spacing] dp apart. */
@Composable
fun sectionCard(spacing: Int = 12, modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The background is drawn before the 16dp padding, so the rounded shape covers the inset.
    // Spacing applies only between consecutive children.
    Column(
        modifier.fillMaxWidth().background(LocalAppColors.current.cardBackground, RoundedCornerShape(16.dp)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(spacing.dp),
        content = content,
    )
}

/** A dialog action button with a fixed height and corner radius. */
@Composable
fun DialogButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    containerColor: Color = LocalAppColors.current.accent,
    contentColor: Color = LocalAppColors.current.onAccent,
    cornerRadius: Dp = 12.dp,
    height: Dp = 48.dp,
    onClick: () -> Unit,
) {
    // Height and corner radius are Dp values here, while primaryButton takes a plain Int height.
    Button(
        onClick = onClick,
        modifier = modifier.height(height),
        enabled = enabled,
        shape = RoundedCornerShape(cornerRadius),
        colors = ButtonDefaults.buttonColors(containerColor = containerColor, contentColor = contentColor),
    ) {
        Text(text, style = LocalTextStyles.current.buttonLabel)
    }
}
