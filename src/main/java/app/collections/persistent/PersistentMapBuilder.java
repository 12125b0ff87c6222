/*
 * A mutable Kotlin Map whose build() returns a PersistentMap of the same key and value types.
 */
package app.collections.persistent;

import java.util.Map;

import kotlin.jvm.internal.markers.KMutableMap;

public interface PersistentMapBuilder<K, V> extends Map<K, V>, KMutableMap {
    PersistentMap<K, V> build();
}
