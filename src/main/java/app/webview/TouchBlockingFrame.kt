/*
 * Container that reports every touch as unhandled without passing it to its children.
 */
package app.webview

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout

class TouchBlockingFrame(context: Context) : FrameLayout(context) {

    override fun dispatchTouchEvent(event: MotionEvent) = false
}
