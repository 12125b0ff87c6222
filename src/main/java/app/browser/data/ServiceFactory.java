package app.browser.data;

import java.lang.annotation.Annotation;

import app.cashback.routes.CashbackAccountsRoute;
import app.cashback.routes.CashbackCardsRoute;
import app.cashback.routes.CashbackHistoryRoute;
import app.cashback.routes.CashbackRoute;
import app.cashback.routes.CashbackWithdrawRoute;
import app.navigation2.ProfileRoute;
import app.onboarding.OnboardingRoute;
import app.onboarding2.OnboardingConfig;
import app.theme.ColorTheme;
import app.theme.TextStyleFactory;
import assistant.ChatSerializer;
import kotlin.jvm.functions.Function0;
import kotlinx.serialization.internal.ObjectSerializer;
import kotlinx.serialization.internal.StringSerializer;
import purchases.PendingCheckoutSerializer;
import purchases.SavedCheckoutAmountSerializer;
import purchases.dto.StoredPayloadDtoSerializer;

// Shared factory for lazily created values, selected by index.
public final class ServiceFactory implements Function0 {
    public final int index;

    public ServiceFactory(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        // Any index outside 0 to 28 falls to the chat serializer.
        switch (this.index) {
            case 0:
                return new qc.c_2(OnboardingSerializer.INSTANCE, 0);
            case 1:
                return new qc.c_2(LegacyBookmarkSerializer.INSTANCE, 0);
            case 2:
                return new qc.c_2(StringSerializer.INSTANCE, 0);
            case 3:
                // The serial names must stay unchanged, or routes encoded earlier will no longer
                // decode.
                return new ObjectSerializer("ru.misaria.android.feature.onboarding.presentation.OnboardingRoute", OnboardingRoute.INSTANCE, new Annotation[0]);
            case 4:
                return new ObjectSerializer("ru.misaria.android.feature.cashback.presentation.CashbackAccountsRoute", CashbackAccountsRoute.INSTANCE, new Annotation[0]);
            case 5:
                return new ObjectSerializer("ru.misaria.android.feature.cashback.presentation.CashbackCardsRoute", CashbackCardsRoute.INSTANCE, new Annotation[0]);
            case 6:
                return new ObjectSerializer("ru.misaria.android.feature.cashback.presentation.CashbackHistoryRoute", CashbackHistoryRoute.INSTANCE, new Annotation[0]);
            case 7:
                return new ObjectSerializer("ru.misaria.android.feature.cashback.presentation.CashbackRoute", CashbackRoute.INSTANCE, new Annotation[0]);
            case 8:
                return new ObjectSerializer("ru.misaria.android.feature.cashback.presentation.CashbackWithdrawRoute", CashbackWithdrawRoute.INSTANCE, new Annotation[0]);
            case 9:
                return OnboardingConfig.deviceInfo.size();
            case 10:
                {
                    // e() is called before the scheduler is returned, so callers always receive it
                    // already started.
                    j1.z_2 scheduler = new j1.z_2(new TaskFactory(5));
                    scheduler.e();
                    return scheduler;
                }
            case 11:
                return ColorTheme.colorPalette;
            case 12:
                return TextStyleFactory.defaultStyles;
            case 13:
                return new ObjectSerializer("ru.misaria.android.feature.profile.presentation.ProfileRoute", ProfileRoute.INSTANCE, new Annotation[0]);
            case 14:
                return new qc.c_2(StoredPayloadDtoSerializer.INSTANCE, 0);
            case 15:
                {
                    // Reading the field only forces its class to initialize; the lazy value itself
                    // is null.
                    z0.c0_2 ignored = p4.a_2.a;
                    return null;
                }
            case 16:
                // Indexes 16 and 17 each produce a separate state, starting false.
                return z0.b_2.x(Boolean.FALSE);
            case 17:
                return z0.b_2.x(Boolean.FALSE);
            case 18:
                return new qc.e0_2(StringSerializer.INSTANCE, new qc.c_2(PendingCheckoutSerializer.INSTANCE, 0), 1);
            case 19:
                return new qc.c_2(StringSerializer.INSTANCE, 2);
            case 20:
                return new qc.c_2(SavedCheckoutAmountSerializer.INSTANCE, 2);
            case 21:
                return new qc.e0_2(StringSerializer.INSTANCE, qc.p0_2.a, 1);
            case 22:
                {
                    z0.c0_2 ignored = androidx.compose.foundation.c_2.a;
                    return q.b0_2.a;
                }
            case 23:
                return new q.a1_2();
            case 24:
                return new q.i1_2(0);
            case 25:
                {
                    jc.e_2 ignored = bc.n0_2.a;
                    return jc.d_2.c;
                }
            case 26:
                return new q0.z0_2(1L);
            case 27:
                {
                    // As with 15, the read only triggers initialization, and null is returned.
                    z0.c0_2 ignored = q0.a1_2.a;
                    return null;
                }
            case 28:
                return q0.u1_2.b;
            default:
                return new qc.c_2(ChatSerializer.INSTANCE, 0);
        }
    }
}
