/*
 * Base of painter states; getPainter may return null, as EmptyPainterState does.
 */
package app.imageload;

public abstract class PainterState {
    public abstract androidx.compose.ui.graphics.painter.Painter getPainter();
}
