/*
 * Abstract AgentEvent subtype; its constructor hands the id on to AgentEvent.
 */
package app.metrics;

import events.AgentEvent;

public abstract class SizeKindBase extends AgentEvent {
   public SizeKindBase(int id) {
      super(id);
   }
}
