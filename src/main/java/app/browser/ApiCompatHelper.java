/*
 * Static one-call wrappers for Android platform features: window contexts tied to a display, view
 * translation requests and responses, scroll capture targets, text selection classification and
 * expedited jobs. Each method passes its arguments straight to the framework and keeps no state of
 * its own.
 */
package app.browser;

import android.app.job.JobInfo;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.ScrollCaptureCallback;
import android.view.ScrollCaptureTarget;
import android.view.autofill.AutofillId;
import android.view.textclassifier.TextSelection;
import android.view.translation.TranslationRequestValue;
import android.view.translation.TranslationResponseValue;
import android.view.translation.ViewTranslationRequest;
import android.view.translation.ViewTranslationResponse;

import android.view.View;

public abstract class ApiCompatHelper {
   public static Context createWindowContext(Context context, Display display) {
      // 2 is WindowManager.LayoutParams.TYPE_APPLICATION
      return context.createWindowContext(display, 2, null);
   }

   public static TranslationResponseValue getTextTranslationValue(ViewTranslationResponse response) {
      // Reads the value under the same "android:text" key that setTextTranslationValue writes, so
      // the two keys must stay identical for a request's text to come back in the response.
      return response.getValue("android:text");
   }

   public static ViewTranslationRequest.Builder newTranslationRequestBuilder(AutofillId id, long virtualChildId) {
      return new ViewTranslationRequest.Builder(id, virtualChildId);
   }

   /**
    * The view is both the capture target and the source of the visible rect and window position
    * passed with it. (Compose's AndroidComposeView, which javac cannot read, is taken as the View
    * ScrollCaptureTarget wants.)
    */
   public static ScrollCaptureTarget createScrollCaptureTarget(View view, Rect localVisibleRect, Point positionInWindow, ScrollCaptureCallback callback) {
      return new ScrollCaptureTarget(view, localVisibleRect, positionInWindow, callback);
   }

   public static void noOp() {
   }

   public static void includeTextClassification(TextSelection.Request.Builder builder) {
      // Asks the selection request to also carry a classification of the selected text.
      builder.setIncludeTextClassification(true);
   }

   public static void setTextTranslationValue(ViewTranslationRequest.Builder builder, TranslationRequestValue value) {
      builder.setValue("android:text", value);
   }

   public static void setExpedited(JobInfo.Builder builder) {
      // Marks the job as expedited; the builder is changed in place and not returned.
      builder.setExpedited(true);
   }
}
