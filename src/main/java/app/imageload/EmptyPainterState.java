/*
 * Singleton state for having no image: it has no painter, so AsyncImagePainter draws nothing while
 * in it.
 */
package app.imageload;

public final class EmptyPainterState extends PainterState {
    public static final EmptyPainterState INSTANCE = new EmptyPainterState();

    @Override
    public androidx.compose.ui.graphics.painter.Painter getPainter() {
        return null;
    }

    @Override
    public boolean equals(Object other) {
        // Every EmptyPainterState counts as equal, and hashCode returns one fixed value to match.
        return this == other || (other instanceof EmptyPainterState);
    }

    @Override
    public int hashCode() {
        return -1515560141;
    }

    @Override
    public String toString() {
        return "Empty";
    }
}
