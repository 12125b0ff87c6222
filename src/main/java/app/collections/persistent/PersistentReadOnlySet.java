/*
 * Joins ReadOnlySet, Collection and Kotlin's read-only marker and declares no methods.
 */
package app.collections.persistent;

import java.util.Collection;

import kotlin.jvm.internal.markers.KMappedMarker;

public interface PersistentReadOnlySet extends ReadOnlySet, Collection, KMappedMarker {
}
