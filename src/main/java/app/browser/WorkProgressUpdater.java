/*
 * Has no members; its static block only builds a prefixed log tag and discards it.
 */
package app.browser;

import androidx.work.Logger;

public final class WorkProgressUpdater {
   static {
      Logger.tagWithPrefix("WorkProgressUpdater");
   }
}
