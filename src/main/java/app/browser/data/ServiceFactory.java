/*
 * Produces a value on demand, and the index fixed at construction chooses it. The values include
 * serializers for lists, sets, maps and singleton routes, Compose state holders and shapes, theme
 * values and a dispatcher. Most branches build a new object on every invoke, so a caller that
 * needs one shared value has to cache the result itself. Cases 11, 12 and 28 return existing
 * objects.
 */
package app.browser.data;

import java.lang.annotation.Annotation;

import app.cashback.routes.CashbackAccountsRoute;
import app.cashback.routes.CashbackCardsRoute;
import app.cashback.routes.CashbackHistoryRoute;
import app.cashback.routes.CashbackRoute;
import app.cashback.routes.CashbackWithdrawRoute;
import app.navigation2.ProfileRoute;
import app.onboarding.OnboardingRoute;
import onboarding.OnboardingPagesKt;
import app.theme.ColorTheme;
import app.theme.TextStyleFactory;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.foundation.IndicationKt;
import androidx.compose.foundation.ScrollState;
import androidx.compose.foundation.interaction.InteractionSourceKt;
import androidx.compose.runtime.CompositionLocal;
import androidx.compose.runtime.SnapshotLongStateKt;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.snapshots.SnapshotStateObserver;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner;
import assistant.Chat;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.functions.Function0;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LinkedHashMapSerializer;
import kotlinx.serialization.internal.LinkedHashSetSerializer;
import kotlinx.serialization.internal.ObjectSerializer;
import kotlinx.serialization.internal.StringSerializer;
import purchases.PendingCheckoutSerializer;
import purchases.SavedCheckoutAmount;
import purchases.dto.StoredPayloadDto;

// Shared factory for lazily created values, selected by index.
public final class ServiceFactory implements Function0 {
    /**
     * The index is read on every invoke, so one factory always yields the same kind of value.
     */
    public final int index;

    public ServiceFactory(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                // Cases 0 to 2 wrap an element serializer in a list serializer.
                return new ArrayListSerializer(OnboardingSerializer.INSTANCE);
            case 1:
                return new ArrayListSerializer(LegacyBookmark.Companion.serializer());
            case 2:
                return new ArrayListSerializer(StringSerializer.INSTANCE);
            case 3:
                // Each string becomes the object serializer's serial name; case 3 uses the same
                // name as OnboardingRoute.cachedSerializer, so both serializers describe the route
                // the same way.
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
                // Counts the onboarding pages at call time and returns the count boxed as an
                // Integer.
                return OnboardingPagesKt.getOnboardingPages().size();
            case 10:
                {
                    // start() is called before the scheduler is returned, so callers always receive it
                    // already started.
                    SnapshotStateObserver scheduler = new SnapshotStateObserver(new TaskFactory(5));
                    scheduler.start();
                    return scheduler;
                }
            case 11:
                // Cases 11 and 12 return the shared theme objects themselves, not copies.
                return ColorTheme.colorPalette;
            case 12:
                return TextStyleFactory.defaultStyles;
            case 13:
                return new ObjectSerializer("ru.misaria.android.feature.profile.presentation.ProfileRoute", ProfileRoute.INSTANCE, new Annotation[0]);
            case 14:
                return new ArrayListSerializer(StoredPayloadDto.Companion.serializer());
            case 15:
                {
                    LocalViewModelStoreOwner ignored = LocalViewModelStoreOwner.INSTANCE;
                    return null;
                }
            case 16:
                // Cases 16 and 17 each give a separate state that starts at false; under
                // structural equality, writing an equal value does not count as a change.
                return SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            case 17:
                return SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            case 18:
                // Maps each string key to a list of pending checkouts; the LinkedHash serializers
                // in cases 18 to 21 keep insertion order when decoding.
                return new LinkedHashMapSerializer(StringSerializer.INSTANCE, new ArrayListSerializer(PendingCheckoutSerializer.INSTANCE));
            case 19:
                return new LinkedHashSetSerializer(StringSerializer.INSTANCE);
            case 20:
                return new LinkedHashSetSerializer(SavedCheckoutAmount.Companion.serializer());
            case 21:
                return new LinkedHashMapSerializer(StringSerializer.INSTANCE, IntSerializer.INSTANCE);
            case 22:
                {
                    CompositionLocal ignored = IndicationKt.getLocalIndication();
                    // Returns the shared circle shape from the foundation library.
                    return RoundedCornerShapeKt.getCircleShape();
                }
            case 23:
                // Builds a new interaction source per call, so two callers never share press or
                // focus state.
                return InteractionSourceKt.MutableInteractionSource();
            case 24:
                // The scroll position starts at 0 pixels.
                return new ScrollState(0);
            case 25:
                {
                    CoroutineDispatcher ignored = Dispatchers.getDefault();
                    return Dispatchers.getIO();
                }
            case 26:
                // Returns a long state that holds 1 at first.
                return SnapshotLongStateKt.mutableLongStateOf(1L);
            case 27:
                {
                    CompositionLocal ignored = CompositionLocalsKt.getLocalAutofill();
                    return null;
                }
            case 28:
                // Returns the composition local itself, not a value read from it.
                return CompositionLocalsKt.getLocalAutofillTree();
            default:
                // Any index above 28 or below 0, such as 29 or -1, lands here and gets a list
                // serializer of chats.
                return new ArrayListSerializer(Chat.Companion.serializer());
        }
    }
}
