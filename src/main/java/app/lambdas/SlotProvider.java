/*
 * Describes an indexed set of slots that can be looked up by position or key and bound into a
 * composition.
 */
package app.lambdas;

import androidx.compose.runtime.Composer;

public interface SlotProvider {

    int size();

    Object get(int index);

    int indexOf(Object key);

    /**
     * Implementations without keys can keep this default, which returns null.
     */
    default Object keyAt(int i) {
        return null;
    }

    void bind(int i, Object obj, Composer composer, int i2);

}
