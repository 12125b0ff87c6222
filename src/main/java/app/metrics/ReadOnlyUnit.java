/*
 * Final AgentEvent subtype with a single shared instance, valueOnly, built at class load.
 */
package app.metrics;

import events.AgentEvent;

public final class ReadOnlyUnit extends AgentEvent {
   public static final ReadOnlyUnit valueOnly = new ReadOnlyUnit(21);

   public ReadOnlyUnit(int id) {
      super(id);
   }
}
