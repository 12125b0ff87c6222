/*
 * A FailureReason that carries a retryAt time and compares by that value. Its hash comes from
 * Long.hashCode, which keeps it consistent with equals. For example, retryAt 42 prints as
 * ResendCooldown(retryAt=42).
 */
package auth;

public final class ResendCooldown implements FailureReason {
    public final long retryAt;

    public ResendCooldown(long retryAt) {
        this.retryAt = retryAt;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResendCooldown)) {
            return false;
        }
        ResendCooldown other = (ResendCooldown) obj;
        return this.retryAt == other.retryAt;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.retryAt);
    }

    @Override
    public String toString() {
        return "ResendCooldown(retryAt=" + this.retryAt + ")";
    }
}
