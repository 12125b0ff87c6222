package app.compose;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Pairs a session with a current value that starts as null and is swapped atomically.
 */
public final class RequestHolder {
   public final AssistantSession session;
   public final AtomicReference current;

   public RequestHolder(AssistantSession session) {
      this.session = session;
      this.current = new AtomicReference(null);
   }
}
