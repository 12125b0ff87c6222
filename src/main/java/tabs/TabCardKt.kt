/*
 * Draws one browser tab as a rounded card: a 150dp preview area on top and a caption row with the
 * shop logo and title below. The preview shows the app logo over a gradient when the URL is blank,
 * the given bitmap when there is one, and otherwise a tinted Public icon. A vertical drag moves
 * the card and fades it out; releasing past one tabWidth marks the card as closing, fires a haptic
 * and calls onClose after a short delay, while a shorter drag springs back to zero. Drag state is
 * keyed on the tab id, and the system animator duration scale chooses between spring and snap.
 */
package tabs

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Image
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.browser3.TabItem
import app.theme.LocalAppColors
import app.theme.LocalAppTypography
import app.shop.Public
import app.shop.drawShopLogo
import app.ui.shadow.softShadow
import com.vffin.browsershell.R
import kotlin.math.abs
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shared by shadow, clip and border so all three follow the same rounded outline.
 */
val cornerShape = RoundedCornerShape(16.dp)

/**
 * Also serves as the swipe-to-close threshold and as the distance over which the card fades out
 * completely.
 */
val tabWidth = 90.dp

// ════════════════════════════════════════════════════════════════════════════
// Карточка вкладки
// ════════════════════════════════════════════════════════════════════════════

@Composable
fun TabCard(
    tab: TabItem,
    isSelected: Boolean,
    previewBitmap: ImageBitmap?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    onClose: () -> Unit,
) {
    // Needed to convert tabWidth to pixels, because drag amounts and offsetY are in pixels.
    val density = LocalDensity.current
    val haptic = LocalHapticFeedback.current
    // Runs the delayed onClose after a committed swipe; the scope is cancelled if the card leaves
    // composition before the delay ends.
    val scope = rememberCoroutineScope()
    // Only used to read the global animator setting below.
    val context = LocalContext.current
    // An animator duration scale of exactly 0 means the system has animations off.
    val animationsDisabled = remember(context) { Settings.Global.getFloat(context.contentResolver, "animator_duration_scale", 1.0f) == 0.0f }

    // Состояние свайпа карточки, сбрасывается при смене вкладки
    var offsetY by remember(tab.id) { mutableFloatStateOf(0f) }
    // Set in onDragStart and cleared in both onDragEnd and onDragCancel.
    var isDragging by remember(tab.id) { mutableStateOf(false) }
    // Once true it disables the preview's click and is never reset for the same tab id, so a card
    // being closed cannot be opened from its preview.
    var isClosing by remember(tab.id) { mutableStateOf(false) }

    // Во время перетаскивания карточка следует за пальцем без анимации
    val animSpec: AnimationSpec<Float> = if (!isDragging && !animationsDisabled) {
        // A damping ratio of 0.75 lets the card overshoot slightly as it springs back to 0 after a
        // short drag.
        spring(dampingRatio = 0.75f)
    } else {
        // Snap also covers the animations-off case, so the card jumps straight back instead of
        // springing.
        snap()
    }
    // This is the offset that is actually drawn; it follows offsetY with whichever spec was chosen
    // on the latest recomposition.
    val animatedOffset by animateFloatAsState(offsetY, animSpec)

    // Only the caption falls back to the localized label; the preview description and close button
    // still use tab.title as it is.
    val title = if (tab.title.isBlank()) stringResource(R.string.tabs_new_tab) else tab.title

    val ui = LocalAppColors.current
    // A selected card casts twice as strong a shadow.
    val shadowAlpha = if (isSelected) 0.16f else 0.08f

    Column(
        modifier = modifier.graphicsLayer {
                translationY = animatedOffset
                // Alpha drops linearly with distance: a 45dp drag against the 90dp threshold gives
                // 0.5, and anything at or past the threshold is clamped to 0.
                alpha = 1f - (abs(animatedOffset) / with(density) { tabWidth.toPx() }).coerceIn(0f, 1f)
            }
            .softShadow(cornerShape, shadowAlpha)
            .clip(cornerShape)
            .background(ui.cardBackground)
            .border(if (isSelected) 2.dp else 1.dp, if (isSelected) ui.primary else ui.outline, cornerShape),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The gradient is used only for a blank URL; any page with a URL gets the plain surface
        // colour behind its preview.
        Box(
            (
                Modifier
                    .fillMaxWidth()
                    .height(150.dp)
                    .background(
                        if (tab.url.isBlank()) Brush.verticalGradient(
                            colors = listOf(
                                ui.tintLavender,
                                ui.tintBlue,
                                ui.tintMint,
                                ui.tintLime
                            )
                        ) else SolidColor(ui.surface),
                    )
            ).clickable(enabled = !isClosing, onClick = onClick)
                .pointerInput(tab.id, animationsDisabled) {
                    // Keying pointerInput on tab.id and animationsDisabled restarts this detector
                    // when either changes. Each move is consumed so no other handler receives it.
                    detectVerticalDragGestures(
                        onDragStart = { isDragging = true },
                        onDragEnd = {
                            isDragging = false
                            if (abs(offsetY) > with(density) { tabWidth.toPx() }) {
                                // Example at density 3: the threshold is 270px, so releasing at
                                // offsetY -300 closes the tab, while -200 springs back.
                                isClosing = true
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                // The card stays faded at its release offset during the 150ms
                                // wait; with animations off, onClose runs without waiting.
                                scope.launch {
                                    if (!animationsDisabled) delay(150)
                                    onClose()
                                }
                            } else {
                                // isDragging is already false here, so the spring animates the
                                // card back to rest.
                                offsetY = 0f
                            }
                        },
                        onDragCancel = {
                            isDragging = false
                            offsetY = 0f
                        },
                        onVerticalDrag = { change, dragAmount ->
                            change.consume()
                            offsetY += dragAmount
                        },
                    )
                },
            contentAlignment = Alignment.Center
        ) {
            // Branch order matters: a blank URL shows the logo even when a preview bitmap is
            // supplied.
            if (tab.url.isBlank()) {
                Image(
                    painter = painterResource(R.drawable.logo),
                    contentDescription = null,
                    modifier = Modifier.size(52.dp)
                )
            } else if (previewBitmap != null) {
                // Built from the raw tab.title, not the fallback title.
                val description = stringResource(R.string.tabs_preview, tab.title)
                // A new BitmapPainter is made only when the bitmap instance changes.
                val painter = remember(previewBitmap) { BitmapPainter(previewBitmap) }
                Image(
                    painter = painter,
                    contentDescription = description,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                // Fallback when a page has a URL but no preview bitmap yet.
                Icon(
                    imageVector = Icons.Default.Public,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = ui.primary.copy(alpha = 0.45f)
                )
            }

            // Closes at once, with no haptic and no delay; its 48dp size sets the touch target in
            // the preview's top-end corner.
            IconButton(
                onClick = onClose,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(48.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = tab.title
                )
            }
        }

        // The caption row also opens the tab, and its click is not tied to isClosing.
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)
                .padding(horizontal = 10.dp, vertical = 9.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The shop logo is shown only for tabs that have a URL.
            if (!tab.url.isBlank()) {
                drawShopLogo(
                    tab.url,
                    Modifier.size(14.dp),
                )
            }
            // Long titles are cut to one line with an ellipsis.
            Text(
                text = title,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = LocalAppTypography.current.caption
            )
        }
    }
}
