/*
 * Static wrappers that forward their arguments unchanged to one newer Android framework
 * constructor or method and return the result.
 */
package app.browser;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Insets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

import java.util.List;

public abstract class AndroidApiHelper {
   public static WindowInsetsAnimation.Bounds createBounds(Insets lowerBound, Insets upperBound) {
      return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
   }

   public static List getHistoricalProcessExitReasons(ActivityManager manager) {
      // A null package name means the caller's own package, pid 0 matches every process, and a
      // limit of 0 returns all stored exit records.
      return manager.getHistoricalProcessExitReasons(null, 0, 0);
   }

   public static Context createWindowContext(Context context) {
      // 2 is WindowManager.LayoutParams.TYPE_APPLICATION
      return context.createWindowContext(2, null);
   }

   public static WindowInsetsAnimation createWindowInsetsAnimation(int typeMask, Interpolator interpolator, long durationMillis) {
      return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
   }

   public static void noOp() {
   }
}
