/*
 * Supplies values on demand: the index fixed at construction picks a branch that builds a fresh
 * object, returns a looked-up value, returns null or Unit, or throws. Several indices repeat the
 * same construction (0, 7 and 20; 6 and 21; 16 and 17), so each index still yields its own new
 * object on each call. Indices 11 and 13, and any index outside 0 to 28, throw
 * IllegalStateException with a message naming the value that was not provided.
 */
package app.assistant;

import app.cashback.model.PendingCardApplicationSerializer;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import qc.e0_2;
import qc.k0_2;
import qc.p0_2;
import qc.y0_2;

import z0.c0_2;
import z0.q2_2;

// No-argument lambda bodies sharing one class, selected by index.
public final class FactoryProvider implements qb.Function0 {
    public final int index;

    public FactoryProvider(int i) {
        this.index = i;
    }

    @Override
    public final Object invoke() {
        switch ( index) {
            case 0:
                return z0.b_2.x(Boolean.FALSE);
            case 1:
                return new e0_2(k0_2.a, PendingCardApplicationSerializer.instance, 1);
            case 2:
                return new e0_2(k0_2.a, p0_2.a, 1);
            case 3:
                // Each route branch pairs a fully qualified route name with its factory singleton
                // and an empty annotation array.
                return new y0_2("ru.misaria.android.feature.auth.presentation.AuthCodeRoute", auth.AuthCodeRouteFactory.INSTANCE, new Annotation[0]);
            case 4:
                return new y0_2("ru.misaria.android.feature.auth.presentation.AuthEmailRoute", auth.AuthEmailRouteFactory.INSTANCE, new Annotation[0]);
            case 5:
                // Any Throwable from the lookup or the media-type call becomes a null result
                // instead of propagating.
                try {
                    Pattern pattern = uc.w_2.d;
                    return sd.z_2.f("application/json; charset=utf-8");
                } catch (Throwable unused) {
                    return null;
                }
            case 6:
                return z0.b_2.x("");
            case 7:
                return z0.b_2.x(Boolean.FALSE);
            case 8:
                return new y0_2("ru.misaria.android.feature.home.presentation.BrowserRoute", home.BrowserRouteFactory.INSTANCE, new Annotation[0]);
            case 9:
                return new y0_2("ru.misaria.android.feature.home.presentation.HomeRoute", home.HomeRouteFactory.INSTANCE, new Annotation[0]);
            case 10:
                // A new object is built on each call, so callers never share one instance through
                // this branch.
                return new uc.y_2();
            case 11:
                throw new IllegalStateException("CelebrationController is not provided");
            case 12:
                // Reading the static field forces its owning class to initialize before the
                // constant result is returned; cases 15, 23, 26, 27 and 28 follow the same pattern
                // with a null result.
                c0_2 slot = billing.InitBlock.local;
                return cb.Unit.INSTANCE;
            case 13:
                throw new IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present");
            case 14:
                return null;
            case 15:
                q2_2 namedColor = screen.ThemeHolder.local;
                return null;
            case 16:
                return new h3.j_2(0L);
            case 17:
                return new h3.j_2(0L);
            case 18:
                return new qc.c_2(app.notifications.StoredReminderSerializer.instance, 0);
            case 19:
                return new qc.c_2(app.notifications.StoredShownSerializer.instance, 0);
            case 20:
                return z0.b_2.x(Boolean.FALSE);
            case 21:
                return z0.b_2.x("");
            case 22:
                // A new empty LinkedHashMap is made per call, so two results never share map
                // state.
                return new i1.f_2(new LinkedHashMap());
            case 23:
                q2_2 colorScheme = i1.j_2.a;
                return null;
            case 24:
                try {
                    // Passing null as the parameter types means a method with no parameters. If
                    // the platform rejects the lookup or setAccessible, the catch returns null, so
                    // callers must handle a missing method.
                    AccessibleObject declaredMethod = SQLiteDatabase.class.getDeclaredMethod("getThreadSession", null);
                    declaredMethod.setAccessible(true);
                    return declaredMethod;
                } catch (Throwable unused2) {
                    return null;
                }
            case 25:
                try {
                    // Reads the Method held behind i5.b_2.d and looks up beginTransaction(int,
                    // SQLiteTransactionListener, int, CancellationSignal) on its return type. A
                    // null at either step, or any Throwable, yields null.
                    Method method = (Method)((cb.i_2)i5.b_2.d).getValue();
                    if (method == null) {
                        return null;
                    } else {
                        Class<?> returnType = method.getReturnType();
                        Class<?>[] parameterTypes = new Class<?>[]{Integer.TYPE, SQLiteTransactionListener.class, Integer.TYPE, CancellationSignal.class};
                        if (returnType == null) {
                            return null;
                        } else {
                            return returnType.getDeclaredMethod("beginTransaction", parameterTypes);
                        }
                    }
                } catch (Throwable unused3) {
                    return null;
                }
            case 26:
                q2_2 colorScheme2 = k1.c_2.a;
                return null;
            case 27:
                q2_2 colorScheme3 = k1.e_2.a;
                return null;
            case 28:
                c0_2 failedAttempt = container.ComposerSlot.local;
                return null;
            default:
                throw new IllegalStateException("CompositionLocal LocalLifecycleOwner not present");
        }
    }
}
