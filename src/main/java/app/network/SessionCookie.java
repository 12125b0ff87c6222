/*
 * Value wrapper for a long with equality and hashing by that value; its text form names it
 * SessionGeneration.
 */
package app.network;

public final class SessionCookie {
    public final long value;

    public SessionCookie(long value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof SessionCookie) && value == ((SessionCookie) other).value;
    }

    @Override
    public final String toString() {
        return "SessionGeneration(value=" + value + ")";
    }

    @Override
    public final int hashCode() {
        // Long.hashCode keeps hash codes consistent with equals.
        return Long.hashCode(value);
    }
}
