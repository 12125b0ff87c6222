/*
 * Holds one target object and three loosely typed slots whose meaning depends on which constructor
 * built it. Built from a Paint, it wraps that paint with integer-coded setters and getters, and
 * mode caches the last blend mode id. Built from a Context, it queues messages through a
 * ToolCallJob kept in requestQueue, and getInstance hands out one shared instance. Built from a
 * back stack entry or a Bundle, the slots hold an id, a destination id, arguments and saved state.
 */
package app.messaging

import android.content.Context
import android.graphics.Paint
import android.graphics.Shader
import android.os.Bundle
import android.util.Log
import bundles.createBundle
import bundlestate.BundleReader
import graphics.PaintColorFilter
import graphics.argbOf
import graphics.blendModeOf
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import kotlin.math.rint
import navigation.BackStackEntry
import tasks.PendingTask
import threads.NamedThreadFactory

class MessengerClient {
    @JvmField
    var mode: Int = 0

    @JvmField
    val target: Any?

    @JvmField
    var executor: Any? = null

    @JvmField
    var requestQueue: Any? = null

    constructor(paint: Paint) {
        target = paint
        // Because mode starts at 3, setBlendMode2(3) is skipped until another id has been set.
        mode = 3
    }

    constructor(scope: BackStackEntry, pointerCount: Int) {
        target = scope.id
        mode = pointerCount

        // The saved state is written into a fresh Bundle, which requestQueue keeps next to the
        // arguments held in executor.
        val entryState = scope.state
        executor = entryState.arguments()
        val jobRequest: Bundle = createBundle()
        requestQueue = jobRequest
        entryState.savedStateController.save(jobRequest)
    }

    constructor(jobService: Context, executorArgument: ScheduledExecutorService) {
        requestQueue = ToolCallJob(this)
        mode = 1
        executor = executorArgument
        target = jobService.applicationContext
    }

    constructor(state: Bundle) {
        // Fills the same four slots as the back stack entry constructor, reading them from the
        // nav-entry-state keys.
        target = BundleReader.requireString(state, "nav-entry-state:id")
        mode = BundleReader.requireInt(state, "nav-entry-state:destination-id")
        executor = BundleReader.requireBundle(state, "nav-entry-state:args")
        requestQueue = BundleReader.requireBundle(state, "nav-entry-state:saved-state")
    }

    /**
     * The codes mirror setStrokeCap2: BUTT 0, ROUND 1, SQUARE 2.
     */
    fun getCapIndex(): Int {
        return when ((target as Paint).strokeCap) {
            Paint.Cap.ROUND -> 1
            Paint.Cap.SQUARE -> 2
            else -> 0
        }
    }

    /**
     * The codes mirror setStrokeJoin2: MITER 0, ROUND 1, BEVEL 2.
     */
    fun getJoinIndex(): Int {
        return when ((target as Paint).strokeJoin) {
            Paint.Join.BEVEL -> 2
            Paint.Join.ROUND -> 1
            else -> 0
        }
    }

    /**
     * Scales 0..1 to 0..255 and rounds half to even, so 0.5 gives 127.5 and then 128.
     */
    fun setAlpha2(alpha: Float) {
        (target as Paint).setAlpha(rint((255f * alpha).toDouble()).toFloat().toInt())
    }

    fun setBlendMode2(blendModeId: Int) {
        // Skips the native call when the id matches the last one stored in mode.
        if (mode == blendModeId) return
        mode = blendModeId
        (target as Paint).setBlendMode(blendModeOf(blendModeId))
    }

    fun setColor2(color: Long) {
        (target as Paint).setColor(argbOf(color))
    }

    fun setColorFilter2(filter: PaintColorFilter?) {
        // The filter object is kept in requestQueue next to the paint that uses its native filter.
        requestQueue = filter
        (target as Paint).setColorFilter(filter?.nativeFilter)
    }

    /**
     * Any nonzero value turns bitmap filtering on.
     */
    fun setFilterBitmap2(start: Int) {
        (target as Paint).setFilterBitmap(start != 0)
    }

    fun setShader2(shader: Shader?) {
        executor = shader
        (target as Paint).setShader(shader)
    }


    fun setStrokeCap2(strokeCap: Int) {
        (target as Paint).setStrokeCap(
            when (strokeCap) {
                1 -> Paint.Cap.ROUND
                2 -> Paint.Cap.SQUARE
                else -> Paint.Cap.BUTT
            }
        )
    }

    fun setStrokeJoin2(strokeJoin: Int) {
        (target as Paint).setStrokeJoin(
            when (strokeJoin) {
                0 -> Paint.Join.MITER
                1 -> Paint.Join.ROUND
                2 -> Paint.Join.BEVEL
                else -> Paint.Join.MITER
            }
        )
    }

    fun setStrokeWidth2(strokeWidth: Float) {
        (target as Paint).setStrokeWidth(strokeWidth)
    }

    /**
     * Only 1 selects STROKE, and every other value gives FILL.
     */
    fun setStyle2(style: Int) {
        (target as Paint).setStyle(
            if (style == 1) Paint.Style.STROKE else Paint.Style.FILL
        )
    }

    /**
     * Needs requestQueue to hold a ToolCallJob, as the Context constructor sets it.
     * Synchronization makes the check and the replacement of that job atomic across callers.
     */
    @Synchronized
    fun enqueue(message: SortOrder): PendingTask {
        // Level 3 is Log.DEBUG.
        if (Log.isLoggable("MessengerIpcClient", 3)) {
            Log.d("MessengerIpcClient", "Queueing " + message.toString())
        }
        // The current connection refused the request, so start a new one for it.
        if (!(requestQueue as ToolCallJob).tryEnqueue(message)) {
            requestQueue = ToolCallJob(this)
            (requestQueue as ToolCallJob).tryEnqueue(message)
        }
        return message.completion.task
    }

    companion object {
        @JvmField
        var instance: MessengerClient? = null

        /**
         * Creates the shared client on the first call, with a single-thread scheduled pool. The
         * unconfigurable wrapper stops callers from changing that pool's settings.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MessengerClient {
            return instance ?: MessengerClient(
                context,
                Executors.unconfigurableScheduledExecutorService(
                    Executors.newScheduledThreadPool(1, NamedThreadFactory("MessengerIpcClient"))
                )
            ).also { instance = it }
        }
    }


}
