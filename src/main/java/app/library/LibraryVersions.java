/*
 * Formats libraries as space-separated name/version pairs, such as "a/1 b/2". The fixed set is
 * joined once, in the constructor. toDisplayString then appends a copy of a shared HashSet held by
 * MultiRoleHolder.
 */
package app.library;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class LibraryVersions {
    public final String versionString;
    public final MultiRoleHolder versions;

    public LibraryVersions(Set libraries, MultiRoleHolder mutableVersions) {
        this.versionString = joinVersions(libraries);
        this.versions = mutableVersions;
    }

    public static String joinVersions(Set libraries) {
        StringBuilder builder = new StringBuilder();
        Iterator iterator = libraries.iterator();
        while (iterator.hasNext()) {
            LibraryVersion libraryVersion = (LibraryVersion) iterator.next();
            builder.append(libraryVersion.libraryName);
            builder.append('/');
            builder.append(libraryVersion.version);
            // A separator goes only between pairs, so there is no trailing space, and an empty set
            // gives "".
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    public final String toDisplayString() {
        String prefix = this.versionString;
        MultiRoleHolder mutableVersions = this.versions;
        Set snapshot;
        // The copy is made while locked on the same set object, so code that also locks on it
        // cannot change it mid-copy.
        synchronized ((HashSet) mutableVersions.getObj()) {
            snapshot = Collections.unmodifiableSet(new HashSet((HashSet) mutableVersions.getObj()));
        }
        // When the snapshot is empty, the prefix is returned with no trailing space.
        if (snapshot.isEmpty()) {
            return prefix;
        }
        StringBuilder builder = new StringBuilder().append(prefix).append(' ');
        return builder.append(joinVersions(snapshot)).toString();
    }
}
