/*
 * A CanvasRenderer that refuses every call: each overridden transform, clip, save, restore and
 * draw method throws UnsupportedOperationException without changing any state. Code that needs a
 * renderer reference can hold the shared instance, and the first method it calls on it fails.
 */
package app.draw;

import app.messaging.MessengerClient;

import geometry.Bounds;

import graphics.CanvasRenderer;
import graphics.ImageBitmap;
import graphics.ImageBitmapPainter;

public final class UnsupportedDrawScope implements CanvasRenderer {
    /**
     * Has no fields, so one instance serves all callers, and extra instances would behave the
     * same.
     */
    public static final UnsupportedDrawScope instance = new UnsupportedDrawScope();

    @Override
    public final void translate(float dx, float dy) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void rotate(float degrees) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void drawCircle(float radius, long center, MessengerClient paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void drawImage(ImageBitmapPainter image, long topLeft, MessengerClient paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clipRect(float left, float top, float right, float bottom, int clipOp) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void scale(float sx, float sy) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void drawImageRect(ImageBitmapPainter image, long offset, long sourceSize, long targetSize, MessengerClient paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void save() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clipPath(ImageBitmap path) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void drawLine(long start, long end, MessengerClient paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void drawRoundRect(float left, float top, float right, float bottom, float radiusX, float radiusY, MessengerClient paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void restore() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void disableZ() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void drawPath(ImageBitmap path, MessengerClient paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void saveLayer(Bounds bounds, MessengerClient paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void drawRect(float left, float top, float right, float bottom, MessengerClient paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void concat(float[] matrix) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void enableZ() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void drawArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle, MessengerClient paint) {
        throw new UnsupportedOperationException();
    }
}
