/*
 * Final AgentEvent subtype with one shared instance, zeroUnit, built when the class loads.
 */
package app.metrics;

import events.AgentEvent;

public final class EmptyUnit extends AgentEvent {
   public static final EmptyUnit zeroUnit = new EmptyUnit(21);

   public EmptyUnit(int id) {
      super(id);
   }
}
