/*
 * Function0 that returns one of thirty values, chosen by the index fixed at construction. The
 * values are initial values passed through b_2.x, default UI objects, a random UUID,
 * ObjectSerializers for three catalog routes, a constant float, and a value built from o.c_2.
 * Callers share this one class and differ only in index.
 */
package cashback.withdraw;

import app.compose.y_2;
import app.assistant4.SortOrder;
import app.catalog.ComponentsRouteSerializer;
import app.catalog.SampleSheetRouteSerializer;
import app.catalog.WebViewCheckRouteSerializer;
import assistant.ResponseStatus;
import h3.f_2;
import i2.o_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.serialization.internal.ObjectSerializer;
import compose.ui.e1_2;
import compose.ui.f1_2;
import compose.ui.f2_2;
import compose.ui.f3_2;
import compose.ui.i0_2;
import compose.ui.i_2;
import compose.ui.p0_2;
import compose.ui.u3_2;
import compose.ui.v4_2;
import w.c0_2;
import ui.widget.t_2;
import y0.f0_2;
import z0.b_2;
import z0.q2_2;

import java.lang.annotation.Annotation;
import java.util.UUID;

public final class LazyValueFactory implements Function0 {
    public final int index;

    public LazyValueFactory(int i) {
        this.index = i;
    }

    /**
     * Cases that call a constructor or UUID.randomUUID give a new object on every call. Cases
     * returning static fields or the Boolean and Unit constants give the same object each time.
     */
    public final Object invoke() {
        switch (this.index) {
            case 0:
                // Cases 0, 15 to 18 and 23 to 27 each pass a starting value through b_2.x, so for
                // them the index picks only that value.
                return b_2.x("+7");
            case 1: {
                float value = i_2.a;
                return p0_2.a;
            }
            case 2:
                return i0_2.d(0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, -1);
            case 3: {
                q2_2 value = i0_2.a;
                return Boolean.TRUE;
            }
            case 4: {
                o_2 value = e1_2.a;
                return Boolean.TRUE;
            }
            case 5:
                return new f_2(48);
            case 6: {
                q2_2 value = f1_2.a;
                return Boolean.FALSE;
            }
            case 7:
                return f2_2.a;
            case 8:
                // A different random UUID on each invocation.
                return UUID.randomUUID();
            case 9:
                return new f3_2();
            case 10:
                return new u3_2(null, null, 31);
            case 11:
                return new f_2(0);
            case 12:
                return f0_2.a;
            case 13:
                return new v4_2(null, null, null, null, null, null, null, null, null, 32767);
            case 14: {
                v5.g_2 value = v5.g_2.a;
                return Unit.INSTANCE;
            }
            case 15:
                return b_2.x(new y_2(null, 7, 0L));
            case 16:
                return b_2.x(Boolean.FALSE);
            case 17:
                return b_2.x("");
            case 18:
                return b_2.x(null);
            case 19:
                // Each serializer pairs a route's serial name with that route's singleton and an
                // empty annotation array; cases 20 and 21 follow the same form.
                return new ObjectSerializer("ru.misaria.android.feature.catalog.presentation.ComponentsRoute", ComponentsRouteSerializer.INSTANCE, new Annotation[0]);
            case 20:
                return new ObjectSerializer("ru.misaria.android.feature.catalog.presentation.SampleSheetRoute", SampleSheetRouteSerializer.INSTANCE, new Annotation[0]);
            case 21:
                return new ObjectSerializer("ru.misaria.android.feature.catalog.presentation.WebViewCheckRoute", WebViewCheckRouteSerializer.INSTANCE, new Annotation[0]);
            case 22:
                return new c0_2(0);
            case 23:
                return b_2.x(SortOrder.BEST);
            case 24:
                return b_2.x(Boolean.TRUE);
            case 25:
                return b_2.x(Boolean.FALSE);
            case 26:
                return b_2.x(ResponseStatus.ERROR);
            case 27:
                return b_2.x("");
            case 28:
                // Boxed as a Float because invoke returns Object; the same constant on every call.
                return Float.valueOf(0.45f);
            // Every index not matched above, including negatives and values over 28, lands here:
            // an o.c_2 starting at 0.0f with converter o.d_2.j, wrapped in t_2.
            default:
                o.d_2 converter = o.d_2.j;
                Float initial = Float.valueOf(0.0f);
                return new t_2(new o.c_2(initial, converter, null, 12));
        }
    }
}
