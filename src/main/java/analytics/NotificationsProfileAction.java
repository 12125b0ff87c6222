/*
 * Holds a mode and a flag and, when invoked, either reports the notifications-enabled profile
 * attribute to AppMetrica or only returns a Boolean derived from the flag.
 */
package analytics;

import kotlin.Unit;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.UserProfile;

import kotlin.jvm.functions.Function0;


public final class NotificationsProfileAction implements Function0<Object> {
    public final int mode;
    public final boolean enabled;

    public NotificationsProfileAction(int mode, boolean enabled) {
        this.mode = mode;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke() {
        // Only mode 0 reports anything. Mode 1 returns the inverted flag, so enabled true gives
        // FALSE, and every other mode returns the flag as given.
        switch (mode) {
            case 0:
                AppMetrica.reportUserProfile(UserProfile.newBuilder()
                        .apply(Attribute.notificationsEnabled().withValue(enabled))
                        .build());
                return Unit.INSTANCE;
            case 1:
                return Boolean.valueOf(!enabled);
            default:
                return Boolean.valueOf(enabled);
        }
    }
}
