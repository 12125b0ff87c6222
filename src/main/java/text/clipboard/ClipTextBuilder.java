/*
 * Converts an annotated string into a clipboard entry. Null input yields null, and with no spans
 * the raw text goes straight to ClipData.newPlainText. Otherwise each span's style is written
 * field by field into a Parcel, Base64-encoded, and attached as an android.text.Annotation over
 * the span's range. The clip is then built and wrapped in g1_2. A field is written only when set,
 * as a one-byte tag followed by its value, so the tag order 1 to 12 fixes the layout.
 */
package text.clipboard;

import android.content.ClipData;
import android.os.Parcel;
import android.text.Annotation;
import android.text.SpannableString;
import android.util.Base64;

import db.u_2;

import g3.l_2;

import app.chat.g1_2;

import java.util.List;

import s1.g0_2;

import v2.e_2;
import v2.f0_2;
import v2.g_2;

import z2.p_2;
import z2.s_2;

public abstract class ClipTextBuilder {
    public static final StackTraceElement[] EMPTY_STACK_TRACE = new StackTraceElement[0];

    // Span styles are serialized into Annotation spans so that styling survives the clipboard.
    public static final g1_2 toClipEntry(g_2 annotatedString) {
        if (annotatedString == null) {
            return null;
        }

        // A null span list falls back to u_2.a before the emptiness check below.
        List list = annotatedString.c;
        if (list == null) {
            list = u_2.a;
        }
        CharSequence text = annotatedString.b;

        if (!list.isEmpty()) {
            SpannableString spannableString = new SpannableString(text);
            o2.b_2 decorViewHelper = new o2.b_2();
            // decorViewHelper.a holds the Parcel being written. Tag bytes go through d, floats
            // through e and long sizes through g, alongside direct Parcel writes.
            decorViewHelper.a = Parcel.obtain();

            int size = list.size();
            int i = 0;
            while (i < size) {
                e_2 span = (e_2) list.get(i);
                f0_2 spanStyle = (f0_2) span.a;
                int start = span.b;
                int end = span.c;

                ((Parcel) decorViewHelper.a).recycle();
                decorViewHelper.a = Parcel.obtain();

                long color = spanStyle.a.a();
                long unspecifiedColor = s1.o_2.g;
                // Color is skipped when it equals s1.o_2.g; the background test further down uses
                // the same value.
                if (!s1.o_2.d(color, unspecifiedColor)) {
                    decorViewHelper.d((byte) 1);
                    long colorValue = spanStyle.a.a();
                    ((Parcel) decorViewHelper.a).writeLong(colorValue);
                }

                long fontSize = spanStyle.b;
                // Font size and letter spacing are skipped when equal to h3.o_2.c, and otherwise
                // written by g.
                if (!h3.o_2.a(fontSize, h3.o_2.c)) {
                    decorViewHelper.d((byte) 2);
                    decorViewHelper.g(fontSize);
                }

                s_2 fontWeight = spanStyle.c;
                if (fontWeight != null) {
                    decorViewHelper.d((byte) 3);
                    int weight = fontWeight.a;
                    ((Parcel) decorViewHelper.a).writeInt(weight);
                }

                z2.o_2 fontStyle = spanStyle.d;
                if (fontStyle != null) {
                    int style = fontStyle.a;
                    decorViewHelper.d((byte) 4);
                    byte styleByte = 0;
                    // Style 0 writes byte 0 and style 1 writes byte 1; any other style also writes
                    // 0.
                    if (style == 0) {
                        styleByte = 0;
                    } else if (style == 1) {
                        styleByte = 1;
                    }
                    decorViewHelper.d(styleByte);
                }

                p_2 fontSynthesis = spanStyle.e;
                if (fontSynthesis != null) {
                    int synthesis = fontSynthesis.a;
                    decorViewHelper.d((byte) 5);
                    byte synthesisByte = 0;
                    // Mapping: 0 to 0, 65535 to 1, 1 to 2, 2 to 3, anything else to 0. Example:
                    // synthesis 1 writes tag 5 then byte 2.
                    if (synthesis != 0) {
                        if (synthesis != 65535) {
                            if (synthesis == 1) {
                                synthesisByte = 2;
                            } else if (synthesis == 2) {
                                synthesisByte = 3;
                            }
                        } else {
                            synthesisByte = 1;
                        }
                    }
                    decorViewHelper.d(synthesisByte);
                }

                String featureSettings = spanStyle.g;
                if (featureSettings != null) {
                    decorViewHelper.d((byte) 6);
                    ((Parcel) decorViewHelper.a).writeString(featureSettings);
                }

                long letterSpacing = spanStyle.h;
                if (!h3.o_2.a(letterSpacing, h3.o_2.c)) {
                    decorViewHelper.d((byte) 7);
                    decorViewHelper.g(letterSpacing);
                }

                g3.a_2 baselineShift = spanStyle.i;
                if (baselineShift != null) {
                    float shift = baselineShift.a;
                    decorViewHelper.d((byte) 8);
                    decorViewHelper.e(shift);
                }

                g3.p_2 textGeometricTransform = spanStyle.j;
                if (textGeometricTransform != null) {
                    // Two floats follow tag 9, scaleX then skewX, so a reader must take them in
                    // that order.
                    decorViewHelper.d((byte) 9);
                    float scaleX = textGeometricTransform.a;
                    decorViewHelper.e(scaleX);
                    float skewX = textGeometricTransform.b;
                    decorViewHelper.e(skewX);
                }

                long background = spanStyle.l;
                if (!s1.o_2.d(background, unspecifiedColor)) {
                    decorViewHelper.d((byte) 10);
                    ((Parcel) decorViewHelper.a).writeLong(background);
                }

                l_2 textDecoration = spanStyle.m;
                if (textDecoration != null) {
                    decorViewHelper.d((byte) 11);
                    int decoration = textDecoration.a;
                    ((Parcel) decorViewHelper.a).writeInt(decoration);
                }

                g0_2 shadow = spanStyle.n;
                if (shadow != null) {
                    // Shadow writes its color, then x offset, y offset and blur radius.
                    decorViewHelper.d((byte) 12);
                    long shadowColor = shadow.a;
                    ((Parcel) decorViewHelper.a).writeLong(shadowColor);
                    long offset = shadow.b;
                    // The offset long packs two float bit patterns, x in the high 32 bits and y in
                    // the low. Example: 0x3F80000040000000 gives x = 1.0 and y = 2.0.
                    int xBits = (int) (offset >> 32);
                    decorViewHelper.e(Float.intBitsToFloat(xBits));
                    int yBits = (int) (offset & 0xffffffffL);
                    decorViewHelper.e(Float.intBitsToFloat(yBits));
                    float blurRadius = shadow.c;
                    decorViewHelper.e(blurRadius);
                }

                // Base64 flag 0 is DEFAULT, which wraps output lines.
                byte[] marshall = ((Parcel) decorViewHelper.a).marshall();
                String encodeToString = Base64.encodeToString(marshall, 0);

                Annotation annotation = new Annotation("androidx.compose.text.SpanStyle", encodeToString);
                // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text later inserted at either edge of
                // [start, end) is not covered.
                spannableString.setSpan(annotation, start, end, 33);
                i++;
            }
            // text switches to the spanned copy only after every span is attached.
            text = spannableString;
        }

        // Both the plain and the spanned text go through newPlainText with the same label.
        ClipData newPlainText = ClipData.newPlainText("plain text", text);
        return new g1_2(newPlainText);
    }
}
