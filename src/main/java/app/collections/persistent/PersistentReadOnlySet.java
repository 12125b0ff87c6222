package app.collections.persistent;

import java.util.Collection;

import markers.ImmutableMarker;

/**
 * A subtype of ReadOnlySet that adds no members of its own.
 */
public interface PersistentReadOnlySet extends ReadOnlySet, Collection, ImmutableMarker {
}
