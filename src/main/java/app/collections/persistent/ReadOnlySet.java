/*
 * A Set tagged with Kotlin's read-only collection marker, adding no methods.
 */
package app.collections.persistent;

import java.util.Collection;
import java.util.Set;

import kotlin.jvm.internal.markers.KMappedMarker;

public interface ReadOnlySet extends Set, Collection, KMappedMarker {
}
