/*
 * A route value with no data that is equal to any other instance of its type. It has a fixed hash
 * and a fixed toString text naming a link.
 */
package auth;

public final class PrivacyLinkRoute {
    @Override
    public boolean equals(Object obj) {
        return this == obj || obj instanceof PrivacyLinkRoute;
    }

    @Override
    public int hashCode() {
        return 440735851;
    }

    @Override
    public String toString() {
        return "OpenLink(url=https://app.example/privacy)";
    }
}
