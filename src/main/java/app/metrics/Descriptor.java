/*
 * Read-only contract for describing a named element: its name, type, nullability and annotations,
 * plus per-index child names, elements, annotations and flags.
 */
package app.metrics;

import events.AgentEvent;

import java.util.List;

public interface Descriptor {
   int indexOfName(String name);

   String getName();

   AgentEvent getType();

   int getCount();

   String getNameAt(int index);

   boolean isNullable();

   List getAnnotations();

   List getAnnotationsAt(int index);

   Descriptor getElement(int index);

   boolean isInline();

   boolean hasFlag(int index);
}
