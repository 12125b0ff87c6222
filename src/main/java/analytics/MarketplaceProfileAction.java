/*
 * Reports two user-profile attributes to AppMetrica when invoked, wrapped as a no-argument Kotlin
 * function so it can be handed to code that runs Function0 callbacks.
 */
package analytics;

import kotlin.Unit;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.UserProfile;

import kotlin.jvm.functions.Function0;

public final class MarketplaceProfileAction implements Function0<Object> {
    public final int count;
    public final boolean hasPurchase;

    public MarketplaceProfileAction(int count, boolean hasPurchase) {
        this.count = count;
        this.hasPurchase = hasPurchase;
    }

    @Override
    public final Object invoke() {
        // Both attributes go into one profile update, so count and hasPurchase are always sent
        // together, and Unit is returned afterwards.
        AppMetrica.reportUserProfile(UserProfile.newBuilder()
                .apply(Attribute.customNumber("connected_marketplaces").withValue(count))
                .apply(Attribute.customBoolean("has_purchase").withValue(hasPurchase))
                .build());
        return Unit.INSTANCE;
    }
}
