/*
 * Immutable value of three feature switches. equals compares all three in declaration order and
 * stops at the first mismatch, and toString lists each switch with its field name.
 */
package app.cashback.model;

public final class AppConfig {
    public final boolean cardIssueEnabled;
    public final boolean guestPurchaseReportingEnabled;
    public final boolean finalCheckEnabled;

    public AppConfig(boolean cardIssueEnabled, boolean guestPurchaseReportingEnabled, boolean finalCheckEnabled) {
        this.cardIssueEnabled = cardIssueEnabled;
        this.guestPurchaseReportingEnabled = guestPurchaseReportingEnabled;
        this.finalCheckEnabled = finalCheckEnabled;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else {
            if (!(object instanceof AppConfig)) {
                return false;
            } else {
                AppConfig other = (AppConfig)object;
                if (this.cardIssueEnabled != other.cardIssueEnabled) {
                    return false;
                } else if (this.guestPurchaseReportingEnabled != other.guestPurchaseReportingEnabled) {
                    return false;
                } else {
                    return this.finalCheckEnabled == other.finalCheckEnabled;
                }
            }
        }
    }

    @Override
    public int hashCode() {
        // Folds the three hashes as (a*31 + b)*31 + c. Boolean.hashCode gives 1231 for true and
        // 1237 for false, so all-false gives 1237*31 = 38347, +1237 = 39584, *31 = 1227104, and
        // +1237 = 1228341.
        int result = Boolean.hashCode(this.cardIssueEnabled);
        result = (result * 31 + Boolean.hashCode(this.guestPurchaseReportingEnabled)) * 31;
        result = Boolean.hashCode(this.finalCheckEnabled) + result;
        return result;
    }

    @Override
    public String toString() {
        Boolean value1 = this.cardIssueEnabled;
        Boolean value2 = this.guestPurchaseReportingEnabled;
        Boolean value3 = this.finalCheckEnabled;
        return "AppConfig(cardIssueEnabled=" + value1 + ", guestPurchaseReportingEnabled=" + value2 + ", finalCheckEnabled=" + value3 + ")";
    }
}
