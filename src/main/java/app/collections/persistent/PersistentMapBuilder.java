package app.collections.persistent;

import java.util.Map;

import markers.MutableMarker;

/**
 * A mutable Map that build() turns back into a PersistentMap.
 */
public interface PersistentMapBuilder<K, V> extends Map<K, V>, MutableMarker {
    PersistentMap<K, V> build();
}
