/*
 * An edit command that moves an editing buffer's selection to a start and end offset. Both offsets
 * are clamped into the buffer and ordered before the selection is applied; equality and hashing
 * use the raw, unclamped pair.
 */
package app.compose;

import app.lambdas.ComposerGroupHelper;
import androidx.compose.ui.text.input.EditCommand;
import androidx.compose.ui.text.input.EditingBuffer;
import kotlin.ranges.RangesKt;

public final class SetSelectionCommand implements EditCommand {
   public final int start;
   public final int end;

   public SetSelectionCommand(int start, int end) {
      this.start = start;
      this.end = end;
   }

   @Override
   public void applyTo(EditingBuffer session) {
      int length = session.getLength$ui_text_release();
      int value = this.start;
      // Each offset is clamped into 0..length, so start=-3 and end=50 on a 10-character buffer
      // become 0 and 10.
      int clampedStart = RangesKt.coerceIn(value, 0, length);
      length = session.getLength$ui_text_release();
      value = this.end;
      value = RangesKt.coerceIn(value, 0, length);
      // A reversed pair is swapped, so start=7 and end=2 select 2..7; equal offsets take the else
      // branch and give a collapsed cursor.
      if (clampedStart < value) {
         session.setSelection$ui_text_release(clampedStart, value);
      } else {
         session.setSelection$ui_text_release(value, clampedStart);
      }
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SetSelectionCommand)) {
         return false;
      } else {
         SetSelectionCommand command = (SetSelectionCommand)other;
         if (this.start != command.start) {
            return false;
         } else {
            return this.end == command.end;
         }
      }
   }

   @Override
   public int hashCode() {
      // For example, (2, 5) hashes to 2*31+5 = 67.
      return this.start * 31 + this.end;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder("SetSelectionCommand(start=");
      builder.append(this.start);
      builder.append(", end=");
      return ComposerGroupHelper.appendAndBuild(builder, this.end, ')');
   }
}
