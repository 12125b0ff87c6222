/*
 * Pairs a platform text input service with an AtomicReference that starts empty, so its current
 * value can be swapped atomically.
 */
package app.compose;

import androidx.compose.ui.text.input.PlatformTextInputService;

import java.util.concurrent.atomic.AtomicReference;

public final class RequestHolder {
   public final PlatformTextInputService session;
   public final AtomicReference current;

   public RequestHolder(PlatformTextInputService session) {
      this.session = session;
      this.current = new AtomicReference(null);
   }
}
