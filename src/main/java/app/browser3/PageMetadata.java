/*
 * Value wrapper around an insertion-ordered map. Equality, hashing and the text form all come from
 * the map, so two instances holding equal maps count as the same key.
 */
package app.browser3;

import java.util.LinkedHashMap;

/**
 * Metadata of a page, held as a map of fields.
 */
public final class PageMetadata {

    public final LinkedHashMap fields;

    public PageMetadata(LinkedHashMap fields) {
        this.fields = fields;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            return obj instanceof PageMetadata && fields.equals(((PageMetadata) obj).fields);
        }
        return true;
    }

    public int hashCode() {
        return fields.hashCode();
    }

    public String toString() {
        return "PageMetadata(fields=" + fields + ")";
    }
}
