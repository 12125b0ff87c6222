/*
 * A Kotlin read-only Map whose builder() hands out a mutable PersistentMapBuilder.
 */
package app.collections.persistent;

import java.util.Map;

import kotlin.jvm.internal.markers.KMappedMarker;

public interface PersistentMap<K, V> extends Map<K, V>, KMappedMarker {
    PersistentMapBuilder<K, V> builder();
}
