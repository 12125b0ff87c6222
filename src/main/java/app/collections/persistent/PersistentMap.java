package app.collections.persistent;

import java.util.Map;

import markers.ImmutableMarker;

/**
 * Immutable map. builder() gives a mutable builder whose build() yields a PersistentMap again.
 */
public interface PersistentMap<K, V> extends Map<K, V>, ImmutableMarker {
    PersistentMapBuilder<K, V> builder();
}
