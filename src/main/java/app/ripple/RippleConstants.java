package app.ripple;

public abstract class RippleConstants {
    public static final float defaultRadius;

    static {
        // Assigned once in the static initializer and shared by all users.
        defaultRadius = 10;
    }
}
