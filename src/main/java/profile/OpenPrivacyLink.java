package profile;

public final class OpenPrivacyLink implements MailTarget {

    /** The page the link opens (the one its text form names). */
    public String getUrl() {
        return "https://site.example/privacy";
    }

    public boolean equals(Object obj) {
        // Any two instances are equal because the class holds no state.
        return this == obj || obj instanceof OpenPrivacyLink;
    }

    public int hashCode() {
        return 440735851;
    }

    public String toString() {
        // The text form reports a fixed URL because there is no field to read it from.
        return "OpenLink(url=https://site.example/privacy)";
    }
}
