/*
 * ReportError variant holding an int text id; equality and hashing use only that id, and
 * AssistantTexts resolves it as a string resource.
 */
package app.assistant.route;

public final class LocalText implements ReportError {

    public final int text;

    public LocalText(int i) {
        this.text = i;
    }

    public final boolean equals(Object obj) {
        return this == obj || ((obj instanceof LocalText) && this.text == ((LocalText) obj).text);
    }

    public final int hashCode() {
        return Integer.hashCode(this.text);
    }

    public final String toString() {
        return "Local(text=" + this.text + ")";
    }
}
