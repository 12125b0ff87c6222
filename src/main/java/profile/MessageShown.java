/*
 * Stateless profile event used through INSTANCE. All MessageShown objects are equal and share one
 * constant hash.
 */
package profile;

public final class MessageShown implements ProfileEvent {

    // Static fields
    public static final MessageShown INSTANCE = new MessageShown();

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof MessageShown;
    }

    public int hashCode() {
        return 412781237;
    }

    public String toString() {
        return "MessageShown";
    }
}
