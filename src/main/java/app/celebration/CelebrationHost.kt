/*
 * Plays confetti bursts from an EventBus. CelebrationHost collects Fire commands into one current
 * event, builds a seeded list of pieces for that event's id, and animates a progress value from 0
 * to 1. A Canvas draws each piece from that progress. When the animation ends, the event is
 * cleared unless a newer one has replaced it. LocalCelebration hands the bus to screens that start
 * a celebration themselves.
 */
package app.celebration

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.theme.LocalAppColors
import app.theme.LocalTextStyles
import kotlin.random.Random

/** The activity's celebration bus, for screens that start a celebration themselves. */
val LocalCelebration = staticCompositionLocalOf<EventBus> { error("CelebrationController is not provided") }

/** How long one burst stays on screen. */
const val CELEBRATION_MILLIS = 2500

/**
 * x and drift are fractions of the canvas width, delay is the share of progress that passes before
 * the piece appears, and size is its width in pixels.
 */
private class ConfettiPiece(val x: Float, val drift: Float, val delay: Float, val size: Float, val color: Color)

/**
 * Plays each [Fire] command of [bus] as a confetti burst over the whole screen, with its toast text
 * (if any) at the top. A new command replaces the one playing.
 */
@Composable
fun CelebrationHost(bus: EventBus) {
    /**
     * Only one event is held at a time, so a new Fire simply overwrites the one playing.
     */
    var current by remember { mutableStateOf<CelebrationEvent?>(null) }
    LaunchedEffect(bus) {
        bus.eventFlow.collect { command ->
            when (command) {
                is Fire -> current = command.event
            }
        }
    }
    val event = current ?: return
    val colors = LocalAppColors.current
    val progress = remember(event.id) { Animatable(0f) }
    /**
     * Keyed on the event id, so a new event gets fresh pieces and a fresh Animatable.
     */
    val pieces = remember(event.id) {
        val palette = listOf(colors.accent, colors.rating, colors.positive, colors.error, colors.link, colors.purple)
        // FULL bursts get 120 pieces and any other intensity gets 40.
        val count = if (event.intensity == RefreshMode.FULL) 120 else 40
        // Seeding with the id's hash gives the same id the same layout every time.
        val random = Random(event.id.hashCode())
        List(count) {
            ConfettiPiece(random.nextFloat(), random.nextFloat() - 0.5f, random.nextFloat() * 0.4f, 6f + random.nextFloat() * 8f, palette[random.nextInt(palette.size)])
        }
    }
    LaunchedEffect(event.id) {
        // A FULL burst lasts 2500 ms and any other lasts 1250 ms.
        val millis = if (event.intensity == RefreshMode.FULL) CELEBRATION_MILLIS else CELEBRATION_MILLIS / 2
        progress.animateTo(1f, tween(millis, easing = LinearEasing))
        // This leaves a newer event set in the meantime on screen.
        if (current?.id == event.id) current = null
    }
    Box(Modifier.fillMaxSize().testTag("celebration")) {
        Canvas(Modifier.fillMaxSize()) {
            val t = progress.value
            for (piece in pieces) {
                // Gives each piece its own 0..1 progress after its delay. With delay 0.2 and t
                // 0.6, local is 0.4 / 0.8 = 0.5.
                val local = ((t - piece.delay) / (1f - piece.delay)).coerceIn(0f, 1f)
                if (local <= 0f || local >= 1f) continue
                // drift is in [-0.5, 0.5), so a piece moves at most 0.15 of the width sideways. It
                // falls from -20 to height + 20 while fading to half alpha.
                val x = (piece.x + piece.drift * local * 0.3f) * size.width
                val y = local * (size.height + 40f) - 20f
                drawRect(piece.color, Offset(x, y), Size(piece.size, piece.size * 0.6f), alpha = 1f - local * 0.5f)
            }
        }
        event.toast?.let { toast ->
            Text(
                toast,
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 48.dp)
                    .background(colors.surface, RoundedCornerShape(12.dp)).padding(horizontal = 16.dp, vertical = 10.dp),
                color = colors.textPrimary,
                style = LocalTextStyles.current.bodyBold,
            )
        }
    }
}
