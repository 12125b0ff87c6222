/*
 * Abstract AgentEvent subtype whose constructor only forwards the id to AgentEvent.
 */
package app.metrics;

import events.AgentEvent;

public abstract class FixedSizeBase extends AgentEvent {
   public FixedSizeBase(int id) {
      super(id);
   }
}
