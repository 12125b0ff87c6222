/*
 * Event carrying the index of the onboarding page that was shown. The view model logs it only when
 * the index is above the highest page already logged and inside the page list. Equality and
 * hashing use the index alone.
 */
package app.onboarding2;

import app.core.ComposeStringsHelper;

public final class PageViewed implements OnboardingEvent {
    public final int index;

    public PageViewed(int index) {
        this.index = index;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PageViewed)) {
            return false;
        }
        return this.index == ((PageViewed) other).index;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.index);
    }

    @Override
    public final String toString() {
        return ComposeStringsHelper.format(this.index, "PageViewed(index=", ")");
    }
}
