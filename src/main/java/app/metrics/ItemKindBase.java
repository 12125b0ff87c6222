/*
 * Abstract AgentEvent subtype; its constructor passes the id straight to AgentEvent.
 */
package app.metrics;

import events.AgentEvent;

public abstract class ItemKindBase extends AgentEvent {
   public ItemKindBase(int id) {
      super(id);
   }
}
