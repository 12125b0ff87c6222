/*
 * Provides two composables for the authentication screens. showTopBar lays out a full-screen,
 * vertically scrollable column with a back button, a logo, a title, and caller-supplied action and
 * body slots. showAuthExplanation measures an explanation string so that its Text takes only the
 * width the text needs and is centred. Colours and text styles are read from the LocalAppColors
 * and LocalTextStyles composition locals.
 */
package app.cashback

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import app.theme.LocalAppColors
import app.theme.LocalTextStyles
import com.vffin.browsershell.R

// Scrollable full-screen layout: back button, logo, title with [actions] below it, then [content].
@Composable
fun showTopBar(
    title: String,
    onBack: () -> Unit,
    actions: @Composable () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    // Modifier order matters here. The background comes before the system-bar insets, so it also
    // fills the area behind the bars. The scroll comes after them, so scrolled content stays
    // inside the insets.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LocalAppColors.current.background, RectangleShape)
            .windowInsetsPadding(WindowInsets.systemBars)
            .verticalScroll(rememberScrollState())
    ) {
        // The back button sits outside the centred inner column, so it stays at the start edge;
        // its icon has no content description.
        IconButton(
            onClick = onBack,
            modifier = Modifier.padding(start = 12.dp, top = 12.dp).size(48.dp)
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
        // Puts 32 dp between the header group and the body, with everything centred horizontally
        // inside 16 dp side margins.
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(top = 4.dp),
            verticalArrangement = Arrangement.spacedBy(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(R.drawable.logo_purple),
                    contentDescription = null,
                    modifier = Modifier.size(54.dp)
                )
                // Title and actions sit 8 dp apart, closer than the 16 dp between the logo and
                // this group.
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(text = title, color = LocalAppColors.current.text, style = LocalTextStyles.current.textStyle30)
                    actions()
                }
            }
            // Each element that content emits becomes a direct child of this column, so it is
            // centred and spaced 32 dp from its neighbours.
            content()
        }
    }
}

/**
 * Shows the email explanation string at its measured width, centred within the full available
 * width.
 */
@Composable
fun showAuthExplanation() {
    val text = stringResource(R.string.auth_email_explanation)
    // The measurer is remembered, so recompositions reuse it instead of creating a new one.
    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val style = LocalTextStyles.current.textStyle28
    BoxWithConstraints(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // Measures the text against the available width so it is laid out at its own size.
        val layout = textMeasurer.measure(text, style, constraints = Constraints(maxWidth = constraints.maxWidth))
        // Converting the measured pixel width to dp fixes the Text to its widest line, and
        // contentAlignment Center then centres that block. measure and Text use the same style, so
        // the two widths agree.
        Text(
            text = text,
            style = style,
            modifier = Modifier.width(with(density) { layout.size.width.toDp() })
        )
    }
}
