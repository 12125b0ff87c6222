/*
 * Dispatches one untyped five-argument callback to a branch chosen by kind: kinds 0 and 1 draw an
 * empty box filled with the theme's surface colour, kind 2 sends selected text to a PROCESS_TEXT
 * activity, and kind 3 and above build a SyncClient over a backend picked by endpoint. Each branch
 * casts its arguments to the types it expects, so callers must pass matching values in matching
 * positions or a ClassCastException is thrown. Only the else branch can wrap the client in a
 * SnapshotQueue.
 */
package app.browser2

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import androidconfig.AndroidReplayConfig
import config.SessionReplayConfig
import core.NoBranchException
import functions.Callback5
import graphics.PaintFactory
import java.util.concurrent.ExecutorService
import layout.BoxMeasurePolicy
import replay.BackendFactory
import runtime.Composer
import snapshot.SnapshotQueue
import com.posthog.internal.PostHogApi
import sync.SyncClient
import app.ui2.SyncEndpoint
import text.TextRangeKey
import app.theme.AppColors
import app.theme.ColorTheme
import ui.Modifier

/** Five-argument callback whose behaviour is selected by [kind]. */
class TaggedFunction5(@JvmField val kind: Int) : Callback5 {
  override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Any?): Any? {
    return when (kind) {
      0 -> { val modifier = p3 as Modifier; val composer = p4 as Composer; var changed = p5 as Int
        // If neither bit of 0x180 is set, the composer is asked whether the modifier changed, and
        // 0x100 (changed) or 0x80 (unchanged) is recorded.
        if (changed and 0x180 == 0) { changed = changed or (if (composer.changed(modifier)) 0x100 else 0x80) }
        // The second argument is true unless the bits masked by 0x481 equal 1152 (0x480); for
        // example, changed = 0x80 gives 0x80, so it is true. When shouldExecute returns false, the
        // group is skipped instead.
        if (composer.shouldExecute(changed and 1, changed and 0x481 != 1152))
          BoxMeasurePolicy.emptyBox(androidx.compose.foundation.a_2.b(modifier, (composer.consume(ColorTheme.defaultTheme) as AppColors).surfaceColor, PaintFactory.rectangle), composer, 0)
        else composer.skipToGroupEnd()
        Unit
      }
      1 -> { val modifier = p3 as Modifier; val composer = p4 as Composer; var changed = p5 as Int
        if (changed and 0x180 == 0) { changed = changed or (if (composer.changed(modifier)) 0x100 else 0x80) }
        if (composer.shouldExecute(changed and 1, changed and 0x481 != 1152))
          BoxMeasurePolicy.emptyBox(androidx.compose.foundation.a_2.b(modifier, (composer.consume(ColorTheme.defaultTheme) as AppColors).surfaceColor, PaintFactory.rectangle), composer, 0)
        else composer.skipToGroupEnd()
        Unit
      }
      2 -> { val context = p1 as Context; val info = p2 as ResolveInfo; val readOnly = p3 as Boolean; val sequence = p4 as CharSequence; val range = p5 as TextRangeKey
        // Hands the selected text over to the chosen PROCESS_TEXT activity.
        val text = sequence.subSequence(TextRangeKey.start(range.packedValue), TextRangeKey.end(range.packedValue)).toString()
        val call = Intent().setAction("android.intent.action.PROCESS_TEXT").setType("text/plain").putExtra("android.intent.extra.PROCESS_TEXT_READONLY", readOnly); val aInfo = info.activityInfo
        // Naming the resolved activity's package and class makes the intent explicit, so it goes
        // to that one component.
        val intent = call.setClassName(aInfo.packageName, aInfo.name)
        intent.putExtra("android.intent.extra.PROCESS_TEXT", text)
        context.startActivity(intent)
        Unit
      }
      3 -> {
        val config = p1 as SessionReplayConfig?; val api = p2 as PostHogApi; val endpoint = p3 as SyncEndpoint; val token = p4 as String?; val executor = p5 as ExecutorService
        val ordinal = endpoint.ordinal
        // Ordinal 0 uses fromDefault, ordinal 1 uses fromPlain, and any other ordinal throws
        // NoBranchException.
        val backend = if (ordinal != 0) {
          if (ordinal != 1) throw NoBranchException()
          BackendFactory.fromPlain(config, api, token)
        } else {
          BackendFactory.fromDefault(config, api, token)
        }
        SyncClient(config, backend, executor)
      }
      else -> {
        val config = p1 as SessionReplayConfig?; val api = p2 as PostHogApi; val endpoint = p3 as SyncEndpoint; val token = p4 as String?; val executor = p5 as ExecutorService
        val ordinal = endpoint.ordinal
        val backend = if (ordinal != 0) {
          if (ordinal != 1) throw NoBranchException()
          BackendFactory.fromPlain(config, api, token)
        } else {
          BackendFactory.fromDefault(config, api, token)
        }
        val client = SyncClient(config, backend, executor)
        var result: Any = client
        // Snapshot traffic is wrapped in its own queue, which the Android config keeps a reference to.
        if (endpoint == SyncEndpoint.SNAPSHOT) {
          val snapshotQueue = SnapshotQueue(config, client, token, executor)
          // The queue is created for any config, including null, but only an AndroidReplayConfig
          // receives the reference.
          val androidConfig = if (config is AndroidReplayConfig) config else null
          if (androidConfig != null) {
            androidConfig.snapshotQueue = snapshotQueue
          }
          result = snapshotQueue
        }
        // The result is the queue for SNAPSHOT and the bare client for every other endpoint.
        result
      }
    }
  }
}
