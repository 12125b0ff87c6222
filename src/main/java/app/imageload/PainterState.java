package app.imageload;

/**
 * getPainter may return null, as EmptyPainterState does.
 */
public abstract class PainterState {
    public abstract w1.Painter getPainter();
}
