/*
 * Immutable set of three flags with value equality. The static copy takes new values for two of
 * the flags plus a bit mask, and creditedShown is never taken from a parameter.
 */
package app.cashback.model;

public final class FirstPurchaseBonusMarkers {
    public final boolean awaiting;
    public final boolean capShown;
    public final boolean creditedShown;

    public FirstPurchaseBonusMarkers(boolean awaiting, boolean capShown, boolean creditedShown) {
        this.awaiting = awaiting;
        this.capShown = capShown;
        this.creditedShown = creditedShown;
    }

    // Each set bit in maskBit keeps the source's value; an unkept creditedShown becomes true.
    public static FirstPurchaseBonusMarkers copy(FirstPurchaseBonusMarkers source, boolean awaiting, boolean capShown, int maskBit) {
        // Example: copying source (false, true, false) with arguments (true, false, 3) keeps
        // awaiting and capShown from the source and sets creditedShown, giving (false, true,
        // true). With mask 0 the result is (true, false, true).
        if ((maskBit & 1) != 0) {
            awaiting = source.awaiting;
        }
        if ((maskBit & 2) != 0) {
            capShown = source.capShown;
        }
        boolean creditedShown = true;
        if ((maskBit & 4) != 0) {
            creditedShown = source.creditedShown;
        }
        return new FirstPurchaseBonusMarkers(awaiting, capShown, creditedShown);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else {
            if (!(object instanceof FirstPurchaseBonusMarkers)) {
                return false;
            } else {
                FirstPurchaseBonusMarkers other = (FirstPurchaseBonusMarkers)object;
                if (this.awaiting != other.awaiting) {
                    return false;
                } else if (this.capShown != other.capShown) {
                    return false;
                } else {
                    return this.creditedShown == other.creditedShown;
                }
            }
        }
    }

    @Override
    public int hashCode() {
        // Same fold as AppConfig, written with the multiply moved earlier. All-true gives 1231*31
        // = 38161, +1231 = 39392, *31 = 1221152, and +1231 = 1222383.
        int result = Boolean.hashCode(this.awaiting) * 31;
        result = (result + Boolean.hashCode(this.capShown)) * 31;
        result = Boolean.hashCode(this.creditedShown) + result;
        return result;
    }

    @Override
    public String toString() {
        boolean value1 = this.awaiting;
        boolean value2 = this.capShown;
        boolean value3 = this.creditedShown;
        return "FirstPurchaseBonusMarkers(awaiting=" + value1 + ", capShown=" + value2 + ", creditedShown=" + value3 + ")";
    }
}
