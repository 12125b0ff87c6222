package app.collections.persistent;

import java.util.Collection;
import java.util.Set;

import markers.ImmutableMarker;

/**
 * Read-only Set with the immutable marker. It declares no members of its own.
 */
public interface ReadOnlySet extends Set, Collection, ImmutableMarker {
}
