/*
 * Drawing interface whose points and sizes travel as longs that pack two floats, x in the high 32
 * bits and y in the low 32. The abstract draw and clip methods take fully resolved arguments. The
 * static helpers ending in Defaults take a bit mask; for each set bit they replace the matching
 * argument with a fixed default, or with a value derived from getSize or getCenter, and then
 * forward the call.
 */
package app.draw;

import app.lambdas.SessionStore;

import metrics.Density;
import metrics.LayoutDirection;

import graphics.ImageBitmap;
import graphics.ImageBitmapPainter;
import graphics.PainterAdapter;
import graphics.ShaderHolder;

import runner.CoroutineRunner;

public interface DrawScope extends Density {
    /**
     * Subtracts each component on the unpacked floats: offset (10, 20) minus other (4, 5) gives
     * (6, 15), repacked with x high and y low. The y bits are masked to 32 so their sign cannot
     * spill into x.
     */
    static long offsetMinus(long offset, long other) {
        float offsetX = Float.intBitsToFloat((int) (offset >> 32));
        float otherX = Float.intBitsToFloat((int) (other >> 32));
        float offsetY = Float.intBitsToFloat((int) (offset & 0xffffffffL));
        float otherY = Float.intBitsToFloat((int) (other & 0xffffffffL));
        return ((long) Float.floatToRawIntBits(offsetX - otherX) << 32) | (Float.floatToRawIntBits(offsetY - otherY) & 0xffffffffL);
    }

    static void drawPathFilledDefaults(DrawScope drawScope,
                                       ImageBitmapPainter painter, long offset, float alpha, ShaderHolder shader, int blendMode, int mask) {
        long offset2;
        float alpha2;
        int blendMode2;
        // Bit 2 resets offset to 0L, which packs (0.0, 0.0); bit 4 sets alpha to 1.0; bit 32 sets
        // blendMode to 3. With mask 6, only blendMode keeps the caller's value.
        if ((mask & 2) != 0) {
            offset2 = 0L;
        } else {
            offset2 = offset;
        }
        if ((mask & 4) != 0) {
            alpha2 = 1.0f;
        } else {
            alpha2 = alpha;
        }
        if ((mask & 32) != 0) {
            blendMode2 = 3;
        } else {
            blendMode2 = blendMode;
        }
        drawScope.drawPathFilled(painter, offset2, alpha2, shader, blendMode2);
    }

    static void drawCircleDefaults(DrawScope drawScope,
                                   long color, float radius, long center, Brush brush, int mask) {
        // Bit 4 places the circle at getCenter, and bit 16 swaps brush for InitBlock.INSTANCE.
        // Color and radius always come from the caller.
        long center2 = (mask & 4) != 0 ? drawScope.getCenter() : center;
        Brush brush2 = (mask & 16) != 0 ? InitBlock.INSTANCE : brush;
        drawScope.drawCircle(color, radius, center2, brush2);
    }

    static void drawBitmapDefaults(
            DrawScope drawScope,
            ImageBitmap bitmap,
            long position,
            float alpha,
            DrawStyle style,
            int mask
    ) {
        float alpha2;
        Brush style2;
        // Bit 4 gives alpha 1.0, and bit 8 replaces style with InitBlock.INSTANCE. Bitmap and
        // position always pass through.
        if ((mask & 4) != 0) {
            alpha2 = 1.0f;
        } else {
            alpha2 = alpha;
        }
        if ((mask & 8) != 0) {
            style2 = InitBlock.INSTANCE;
        } else {
            style2 = style;
        }
        drawScope.drawBitmap(bitmap, position, alpha2, style2);
    }

    static void drawRectDefaults(DrawScope drawScope,
                                 long color, long topLeft, long size, float alpha, int mask) {
        long topLeft2;
        long size2;
        float alpha2;
        int blendMode;
        // topLeft is resolved first because the default size is measured from it. With bit 4, size
        // is getSize() minus topLeft, so a 100 by 50 area with topLeft (10, 10) yields size (90,
        // 40), reaching the far corner.
        if ((mask & 2) != 0) {
            topLeft2 = 0L;
        } else {
            topLeft2 = topLeft;
        }
        if ((mask & 4) != 0) {
            size2 = offsetMinus(drawScope.getSize(), topLeft2);
        } else {
            size2 = size;
        }
        if ((mask & 8) != 0) {
            alpha2 = 1.0f;
        } else {
            alpha2 = alpha;
        }
        // There is no blend-mode parameter: bit 64 picks 3, and a clear bit picks 0.
        if ((mask & 64) != 0) {
            blendMode = 3;
        } else {
            blendMode = 0;
        }
        drawScope.drawRect(color, topLeft2, size2, alpha2, blendMode);
    }

    static void drawImageRegionDefaults(DrawScope drawScope,
                                        ImageBitmap bitmap, PainterAdapter painter, float radius, DrawStyle style, int mask) {
        float f;
        Brush style2;
        int blendMode;
        // Bit 4 gives 1.0, bit 8 gives InitBlock.INSTANCE, and bit 32 picks blend mode 3,
        // otherwise 0.
        if ((mask & 4) != 0) {
            f = 1.0f;
        } else {
            f = radius;
        }
        if ((mask & 8) != 0) {
            style2 = InitBlock.INSTANCE;
        } else {
            style2 = style;
        }
        if ((mask & 32) != 0) {
            blendMode = 3;
        } else {
            blendMode = 0;
        }
        drawScope.drawImageRegion(bitmap, painter, f, style2, blendMode);
    }

    static void drawRoundRectDefaults(DrawScope drawScope,
                                      long cornerRadius, long size, long radius, float alpha, int blendMode, int mask) {
        int blendMode2;
        // Only the blend mode has a default here. Bit 16 sets it to 0, and the other arguments
        // always pass through.
        if ((mask & 16) != 0) {
            blendMode2 = 0;
        } else {
            blendMode2 = blendMode;
        }
        drawScope.drawRoundRect(cornerRadius, size, radius, alpha, blendMode2);
    }

    static void drawArcDefaults(DrawScope drawScope,
                                long color, float startAngle, float sweepAngle, long topLeft, long size, float alpha, DrawStyle style, int mask) {
        float alpha2;
        // Only alpha is defaulted, to 1.0 on bit 64. Style is forwarded as given.
        alpha2 = (mask & 64) != 0 ? 1.0f : alpha;
        drawScope.drawArc(color, startAngle, sweepAngle, topLeft, size, alpha2, style);
    }

    /**
     * Works on layout.DrawScope, taking the area size from its drawParams. Bit 2 zeroes offset,
     * and bit 4 derives size as that area size minus offset. Bit 32 swaps brush for
     * InitBlock.INSTANCE, and alpha is always 1.0.
     */
    static void drawPainterDefaults(layout.DrawScope drawScope,
                                    PainterAdapter painter, long offset, long size, long drawScaleFactor, Brush brush, int mask) {
        long size2;
        long offset2;
        if ((mask & 2) != 0) {
            offset2 = 0L;
        } else {
            offset2 = offset;
        }
        if ((mask & 4) != 0) {
            size2 = offsetMinus(drawScope.drawParams.getSize(), offset2);
        } else {
            size2 = size;
        }
        float alpha = 1.0f;
        if ((mask & 32) != 0) {
            brush = InitBlock.INSTANCE;
        }
        drawScope.drawRoundRect(painter, offset2, size2, drawScaleFactor, alpha, brush);
    }

    static void drawImageDefaults(DrawScope drawScope, PainterAdapter painter, long position, long widthPx, float heightPx, Brush radius, int brush, int mask) {
        // Position and size use the same bits as drawRectDefaults (2 and 4). Bit 8 gives 1.0 for
        // the float argument and bit 16 gives InitBlock.INSTANCE for the brush. Bit 64 gives blend
        // mode 3, otherwise the caller's int is kept.
        boolean defaultPosition = (mask & 2) != 0;
        long position2 = defaultPosition ? 0L : position;
        long size = (mask & 4) != 0 ? offsetMinus(drawScope.getSize(), position2) : widthPx;
        float size2 = (mask & 8) != 0 ? 1.0f : heightPx;
        Brush brush2 = (mask & 16) != 0 ? InitBlock.INSTANCE : radius;
        int blendMode = (mask & 64) != 0 ? 3 : brush;
        drawScope.drawImage(painter, position2, size, size2, brush2, blendMode);
    }

    static void drawPathDefaults(DrawScope drawScope, ImageBitmapPainter painter, long blendMode, long strokeWidth, float color, ShaderHolder paint, int cap, int mask) {
        // Bit 16 copies the first long argument into the second, bit 32 sets the float to 1.0, and
        // bit 512 sets cap to 1. The forwarded call always passes 0L in its second slot.
        if ((mask & 16) != 0) {
            strokeWidth = blendMode;
        }
        if ((mask & 32) != 0) {
            color = 1.0f;
        }
        if ((mask & 512) != 0) {
            cap = 1;
        }
        drawScope.drawPath(painter, 0L, blendMode, strokeWidth, color, paint, cap);
    }

    default long getCenter() {
        // centerOf is applied to the same packed value that getSize returns.
        return CoroutineRunner.centerOf(getDrawParams().getTimestamp());
    }

    default long getSize() {
        return getDrawParams().getTimestamp();
    }

    void clipRect(long left, long top, long right, long bottom);

    void drawArc(long color, float startAngle, float sweepAngle, long topLeft, long size, float alpha, DrawStyle style);

    void drawBitmap(ImageBitmap image, long position, float alpha, Brush style);

    void drawCircle(long color, float radius, long center, Brush brush);

    void drawImage(PainterAdapter painter, long position, long size, float alpha, Brush brush, int order);

    void drawImageRegion(ImageBitmap bitmap, PainterAdapter region, float alpha, Brush scale, int alignment);

    void drawPath(ImageBitmapPainter path, long paint, long dashPathEffect, long alpha,
                  float colorFilter, ShaderHolder blendMode, int drawStyle);

    void drawPathFilled(ImageBitmapPainter path, long color, float alpha, ShaderHolder colorFilter, int blendMode);

    void drawRect(long color, long topLeft, long size, float alpha, int blendMode);

    void drawRoundRect(long cornerRadius, long size, long radius, float alpha, int blendMode);

    SessionStore getDrawParams();

    LayoutDirection getLayoutDirection();
}
