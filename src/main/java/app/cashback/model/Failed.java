/*
 * Outcome variant that carries an AuthState reason. Two Failed objects are equal only when their
 * reasons are the same reference. getValue uses Outcome's default, which returns null for Failed;
 * that null is cast to Void here.
 */
package app.cashback.model;

public final class Failed implements Outcome {
    public final AuthState reason;

    public Failed(AuthState reason) {
        this.reason = reason;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else {
            if (!(object instanceof Failed)) {
                return false;
            } else {
                Failed other = (Failed)object;
                return this.reason == other.reason;
            }
        }
    }

    @Override
    public Object getValue() {
        return (Void)Outcome.super.getValue();
    }

    @Override
    public int hashCode() {
        // reason must be non-null for hashing, because this line calls a method on it directly.
        return this.reason.hashCode();
    }

    @Override
    public String toString() {
        AuthState value = this.reason;
        return "Failed(reason=" + (Object) value + ")";
    }
}
