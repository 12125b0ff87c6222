/*
 * Pairs a LoadStatus with an optional AuthState failure, and the one-argument constructor leaves
 * failure null. equals compares both fields by reference. Because a null failure hashes as 0,
 * SectionLoad(s) and SectionLoad(s, null) are equal and hash alike.
 */
package app.cashback.model;

public final class SectionLoad {
    public final LoadStatus status;
    public final AuthState failure;

    public SectionLoad(LoadStatus status, AuthState failure) {
        this.status = status;
        this.failure = failure;
    }

    public SectionLoad(LoadStatus success) {
        this.status = success;
        failure = null;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;

        } else {
            if (!(object instanceof SectionLoad)) {
                return false;

            } else {
                SectionLoad other = (SectionLoad)object;
                if (this.status != other.status) {
                    return false;

                } else {
                    return this.failure == other.failure;
                }
            }
        }
    }

    @Override
    public int hashCode() {
        // status must be non-null, because its hashCode is called without a null check, while
        // failure is allowed to be null.
        int hash = status.hashCode() * 31
                + (failure == null ? 0 : failure.hashCode());

        return hash;
    }

    @Override
    public String toString() {
        String message = "SectionLoad(status=" + status +
        ", failure=" + failure + ")";
        return message;
    }
}
