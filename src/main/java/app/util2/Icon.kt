/*
 * Defines an abstract worker factory and a large companion of mostly stateless helpers grouped by
 * purpose. The helpers cover manifest parent-activity lookup, reminder planning,
 * Compose-to-autofill export, text span styling, JSON building, Compose screens and layouts,
 * SQLite column lookup, analytics flush retry decisions and search diagnostics. `planReminders`
 * first builds candidates, including those from `addTaskReminders`, and then places them greedily
 * on day offsets from today, using `daysBetween`, `atHour` and `buildReminderId`.
 * `populateAutofillStructure` reads a node's collapsed semantics, merges descendant semantics, and
 * then writes the results into a `ViewStructure`. The only mutable state shared outside a call is
 * the `cachedIcon` companion variable, the `BatchLimits` object that `isFlushFailureFinal` may
 * shrink, and the placeable cache passed into `measureLazyItem`.
 */
package app.util2

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.database.SQLException
import android.text.InputType
import android.text.Spannable
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LocaleSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewStructure
import android.view.autofill.AutofillId
import android.view.autofill.AutofillValue
import androidx.collection.MutableIntObjectMap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCompositionContext
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentDataType
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.toLegacyClassName
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.intersect
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWrapper
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.WorkerParameters
import app.analytics.AnalyticsLogger
import app.analytics.BatchLimits
import app.analytics.FlushResponse
import app.assistant.ClientMetaWriter
import app.buttons.Buttons
import app.diagnostics.ToolDiagnostic
import app.notify.DailyBonusOffer
import app.notify.PermissionStatus
import app.notify.PlannedReminder
import app.notify.ReminderKind
import app.notify.ScheduledReminder
import app.notify.ShownReminder
import app.notify.TaskBonus
import app.notify.TaskReminderState
import app.notifyactions.NotificationActions
import app.notifysettings.NotificationsUiState
import app.ordering.ReminderOrder
import app.sorting.ReminderComparators
import app.style.Styles
import app.sync.SyncEntry
import app.theme.ColorTheme
import app.theme.TextStyleFactory
import com.vffin.browsershell.R
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.AbstractPolymorphicSerializer
import kotlinx.serialization.internal.throwSubtypeNotRegistered
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import java.io.Reader
import java.io.StringWriter
import java.math.BigDecimal
import java.math.MathContext
import java.net.URI
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.TreeMap
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Фабрика экземпляров [ListenableWorker].
 *
 * @see WorkerParameters
 */
abstract class Icon {

    /**
     * Returns an instance of [ListenableWorker] if found, null otherwise
     *
     * @param appContext The application [Context]
     * @param workerClassName The name of the worker class
     * @param workerParameters Parameters to setup the internal state of this worker
     * @return The [ListenableWorker], or `null` if finding it was unsuccessful
     */
    abstract fun findWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker?

    /**
     * Создаёт экземпляр [ListenableWorker] через [findWorker]; если тот вернул `null`,
     * класс создаётся рефлексией по имени.
     *
     * @param appContext Контекст приложения [Context.getApplicationContext]
     * @param workerClassName Имя класса [ListenableWorker]
     * @param workerParameters Параметры для установки внутреннего состояния [ListenableWorker]
     * @return Новый экземпляр [ListenableWorker].
     */
    fun createWorker2(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker {
        // The subclass hook is asked first, and reflection is used only when it returns null.
        var worker = findWorker(appContext, workerClassName, workerParameters)

        if (worker == null) {
            val clazz: Class<out ListenableWorker>
            try {
                // `Class.forName` resolves the name, and `asSubclass` throws `ClassCastException`
                // for a class that is not a `ListenableWorker`. Either failure is logged and
                // rethrown, so a bad name fails the whole call instead of producing null.
                clazz = Class.forName(workerClassName)
                    .asSubclass(ListenableWorker::class.java)
            } catch (exception: Throwable) {
                Logger.get()
                    .error(r5.g0_2.a, "Invalid class: $workerClassName", exception)
                throw exception
            }

            try {
                // The worker class must declare a constructor taking exactly `(Context,
                // WorkerParameters)`. Without it, `getDeclaredConstructor` throws, and that error
                // is logged and rethrown like the lookup error above.
                val constructor =
                    clazz.getDeclaredConstructor(
                        Context::class.java,
                        WorkerParameters::class.java
                    )
                val created: ListenableWorker = constructor.newInstance(appContext, workerParameters)
                worker = created
            } catch (exception: Throwable) {
                Logger.get()
                    .error(r5.g0_2.a, "Could not instantiate $workerClassName", exception)
                throw exception
            }
        }

        // Фабрика должна возвращать ещё не запускавшийся экземпляр.
        if (worker.isUsed) {
            // The check also covers instances returned by `findWorker`, so a subclass that hands
            // back a cached worker that has already run fails here rather than being started
            // twice.
            throw IllegalStateException(
                "WorkerFactory (" + javaClass.name + ") returned an " +
                        "instance of a ListenableWorker ($workerClassName) which has already been " +
                        "invoked. createWorker() must always return a new instance of a " +
                        "ListenableWorker."
            )
        }

        // A worker that `findWorker` returned is passed through unchanged. The reflective path is
        // only reached when `findWorker` gave null.
        return worker
    }

    companion object {
        const val NONE = 0

        var cachedIcon: ImageVector? = null

        /**
         * Intent для перехода к родительской Activity или `null`, если родитель не указан.
         */
        fun getParentActivityIntent(context: Context, name: ComponentName): Intent? {
            // Returns null when the activity declares no parent. A parent name is always resolved
            // inside the same package as `name`.
            val parentActivity = getParentActivityName(context, name) ?: return null
            val componentName = ComponentName(name.packageName, parentActivity)
            // У родителя нет своего родителя — открываем его как корневую Activity.
            return if (getParentActivityName(context, componentName) == null) {
                // A parent that has no parent of its own gets a main-activity intent, so it starts
                // as the root of a task.
                Intent.makeMainActivity(componentName)
            } else {
                // A parent that itself has a parent gets a plain explicit intent with only the
                // component set.
                Intent().setComponent(componentName)
            }
        }

        /**
         * Имя родительской Activity из манифеста: атрибут parentActivityName или
         * meta-data `android.support.PARENT_ACTIVITY`.
         */
        fun getParentActivityName(context: Context, name: ComponentName): String? {
            val pm = context.packageManager
            // `getActivityInfo` throws `PackageManager.NameNotFoundException` for an unknown
            // component, and nothing here catches it, so it reaches the caller.
            val activityInfo = pm.getActivityInfo(name, 269222528)

            // The manifest attribute wins, and the meta-data key is consulted only when the
            // attribute is absent.
            val parentActivityName = activityInfo.parentActivityName
            if (parentActivityName != null) {
                return parentActivityName
            }

            val metaData = activityInfo.metaData ?: return null
            val parentActivity = metaData.getString("android.support.PARENT_ACTIVITY")
                ?: return null
            // A leading dot marks a name relative to the app package. For example, `.Main` in
            // package `a.b` becomes `a.b.Main`.
            if (parentActivity[0] == '.') {
                return context.packageName + parentActivity
            }

            return parentActivity
        }

        /**
         * The `when` is exhaustive over the enum, so adding a `PermissionStatus` value stops
         * compilation here until it is mapped to a token.
         */
        fun permissionStatusToString(d: PermissionStatus): String = when (d) {
            PermissionStatus.ENABLED -> "authorized"
            PermissionStatus.NOT_REQUESTED -> "not_determined"
            PermissionStatus.DENIED -> "denied"
        }

        /** Есть ли в тексте ссылка, пересекающая весь его диапазон. */
        fun hasLinkAnnotation(g: AnnotatedString): Boolean {
            // Each annotation's range is tested against `[0, length)` with `intersect`, and only
            // `LinkAnnotation` items count. A null annotations list yields false.
            val textLength = g.text.length
            val annotations = g.annotations
            if (annotations != null) {
                for (i in annotations.indices) {
                    val range = annotations[i]
                    if (range.item is LinkAnnotation && intersect(0, textLength, range.start, range.end)) {
                        return true
                    }
                }
            }
            return false
        }

        /** Идентификатор вида "reminder.{kind}.{yyyy-MM-ddTHH:mm}". */
        fun buildReminderId(s: ReminderKind, instant: Instant, id: ZoneId): String {
            // `LocalDateTime.toString` starts with the date, a `T` and `HH:mm`, so `take(16)`
            // drops seconds and fractions. Two reminders of one kind in the same local minute
            // therefore get the same id.
            val a4 = s.key
            val localDate = instant.atZone(id).toLocalDateTime().toString()
            return "reminder.$a4." + localDate.take(16)
        }

        fun normalizeUrl(url: String): String? = runCatching {
            // A malformed string makes the `URI` constructor throw, which `runCatching` turns into
            // null. Input without a host, such as a bare relative path, also gives null.
            val uri = URI(url)
            val host = uri.host
            if (host != null) {
                val path = uri.path
                host.lowercase(Locale.ROOT).removePrefix("www.") + (path ?: "")
            } else {
                null
            }
        }.getOrNull()

        fun Map<String, SyncEntry?>.keysMatching(predicate: (String) -> Boolean): ArrayList<String> {
            // An entry is kept only when its value is non-null, not synced and not pending. Null
            // values are skipped by the `continue`, and the `LinkedHashMap` keeps this map's
            // iteration order.
            val open = LinkedHashMap<String, SyncEntry?>()
            for ((key, value) in this) {
                val synced = value?.isSynced ?: continue
                if (!synced && !value!!.isPending) {
                    open[key] = value
                }
            }
            // The predicate sees only keys that survived the filter, and the result follows the
            // same order.
            val result = ArrayList<String>()
            for (key in open.keys) {
                if (predicate(key)) {
                    result.add(key)
                }
            }
            return result
        }

        /**
         * For example, 150.50 strips to 150.5 and prints as `150,5`, followed by a no-break space
         * and the ruble sign. `toPlainString` keeps 100 as `100` instead of the `1E+2` form that
         * `stripTrailingZeros` leaves.
         */
        fun formatRubles(decimal: BigDecimal): String =
            decimal.stripTrailingZeros().toPlainString().replace('.', ',') + "\u00a0\u20bd"

        fun planReminders(
            state: TaskReminderState,
            now: Instant,
            zone: ZoneId,
            dailyBonusEnabled: Boolean,
            dailyBonus: DailyBonusOffer?,
        ): List<ScheduledReminder> {
            // Every day offset used below, for both shown and planned reminders, is counted from
            // this local date in `zone`.
            val today = now.atZone(zone).toLocalDate()
            val planned = ArrayList<PlannedReminder>()
            // The four retention reminders are aimed at 24, 48, 96 and 192 hours after `now`.
            for ((kind, hours) in listOf(
                ReminderKind.RETENTION_1D to 24L,
                ReminderKind.RETENTION_2D to 48L,
                ReminderKind.RETENTION_4D to 96L,
                ReminderKind.RETENTION_8D to 192L,
            )) {
                var time = now.plus(hours, ChronoUnit.HOURS)
                val zoned = time.atZone(zone)
                // Вне дневного окна напоминание переносится на 11:00
                if (zoned.hour < 10) {
                    // A target at 08:30 local time is moved to 11:00 on the same day. Targets from
                    // 10:00 up to 20:59 keep their exact time.
                    time = atHour(zoned.toLocalDate(), 11, zone)
                } else if (zoned.hour >= 21) {
                    // A target at 21:00 or later is moved to 11:00 on the following day.
                    time = atHour(zoned.toLocalDate().plusDays(1L), 11, zone)
                }
                // The sign-in flags only change the `RETENTION_4D` text. The other retention kinds
                // have fixed texts.
                val signedIn = state.isSignedIn
                val canEarnWithoutSignIn = state.canEarnWithoutSignIn
                val content: Pair<String, String> = when (kind) {
                    ReminderKind.RETENTION_1D -> "Кэшбэк за покупки" to
                            "Открывайте магазины через Кэшбэк Браузер\u00a0\u2014 часть денег за покупку вернётся на баланс."
                    ReminderKind.RETENTION_2D -> "Где дешевле?" to
                            "Спросите ассистента о товаре\u00a0\u2014 он сравнит цены в магазинах."
                    ReminderKind.RETENTION_4D -> {
                        val text = if (signedIn) {
                            "За первую покупку и вход в аккаунты магазинов начисляем бонусы."
                        } else if (canEarnWithoutSignIn) {
                            "Бонус за первую покупку начислим вместе с кэшбэком, а за вход в аккаунты магазинов\u00a0\u2014 когда войдёте в аккаунт приложения."
                        } else {
                            "Бонусы за первую покупку и вход в аккаунты магазинов придут, когда войдёте в аккаунт приложения."
                        }
                        "Бонусы за задания" to text
                    }
                    else -> "Собираетесь за покупками?" to
                            "Покупайте через Кэшбэк Браузер\u00a0\u2014 часть денег вернётся на баланс."
                }
                planned.add(PlannedReminder(kind, time, true, content.first, content.second, null))
            }
            // Task reminders repeat every 7 days for the first purchase and every 14 days for the
            // auth bonus. Each call adds nothing when its bonus is null.
            addTaskReminders(ReminderKind.FIRST_PURCHASE, state.firstPurchaseBonus, 7L, state, now, zone, today, planned)
            addTaskReminders(ReminderKind.AUTH_BONUS, state.authBonus, 14L, state, now, zone, today, planned)
            // The daily bonus enters only when the feature is on and an offer exists, and it is
            // aimed at the offer's `availableAt` time.
            if (dailyBonusEnabled && dailyBonus != null) {
                planned.add(
                    PlannedReminder(
                        ReminderKind.DAILY_BONUS, dailyBonus.availableAt, false,
                        "Ежедневный бонус",
                        "Сегодня " + dailyBonus.day + "-й день\u00a0\u2014 заберите " + formatRubles(dailyBonus.amount) + ".",
                        null
                    )
                )
            }

            // Сколько напоминаний приходится на каждый день относительно сегодняшнего
            val shownPerDay = LinkedHashMap<Long, Int>()
            // Reminders already shown are counted per day offset, so past days get negative keys.
            // For example, one shown yesterday adds 1 under key -1.
            for (shown in state.shownReminders) {
                val day = daysBetween(today, shown.shownAt, zone)
                shownPerDay[day] = (shownPerDay[day] ?: 0) + 1
            }

            // This map remembers the day last given to each kind, which lets interval reminders of
            // one kind keep their spacing even when one of them slid to a later day.
            val lastDayByKind = LinkedHashMap<ReminderKind, Long>()
            val scheduled = ArrayList<ScheduledReminder>()
            // Placement is greedy in the sorted order, so reminders that sort earlier claim free
            // days first and later ones must shift or are dropped.
            for (reminder in planned.sortedWith(comparatorBy(ReminderOrder(5), ReminderOrder(6), ReminderOrder(7)))) {
                val time = reminder.time
                val kind = reminder.kind
                val baseDay = daysBetween(today, time, zone)
                val interval = reminder.intervalDays
                // With an interval, the earliest allowed day is the previous placement of the same
                // kind plus the interval. The first reminder of a kind, or one without an
                // interval, starts at its own day.
                val earliest = if (interval != null) {
                    lastDayByKind[kind]?.plus(interval) ?: baseDay
                } else {
                    baseDay
                }
                // For example, with base day 7, interval 7 and the previous placement of that kind
                // on day 3, the search starts at `max(7, 10)`, which is day 10.
                var day = max(baseDay, earliest)
                // Shiftable reminders may slide as far as day 84. A non-shiftable one only tries
                // its base day and is dropped if that day does not fit.
                val lastDay = if (reminder.canShift) 84L else baseDay
                if (day <= lastDay) {
                    while (true) {
                        // On the base day the exact planned instant is kept. On later days the
                        // same local time of day is moved onto that date.
                        val candidate = if (day == baseDay) {
                            time
                        } else {
                            time.atZone(zone).toLocalTime().atDate(today.plusDays(day)).atZone(zone).toInstant()
                        }
                        // Candidates at or before `now` are skipped, and the search moves to the
                        // next day.
                        if (candidate > now) {
                            // Не больше одного в день и меньше трёх в любом семидневном окне
                            val fits = (shownPerDay[day] ?: 0) < 1 && (day - 6..day).all { start ->
                                (start..start + 6).sumOf { shownPerDay[it] ?: 0 } < 3
                            }
                            // A slot fits only when no reminder is counted on that day and each
                            // 7-day window covering it holds fewer than 3. The check runs before
                            // this reminder is added, so a window can end up with three.
                            if (fits) {
                                // The new placement is recorded immediately, so reminders later in
                                // the loop see this slot as taken.
                                shownPerDay[day] = (shownPerDay[day] ?: 0) + 1
                                lastDayByKind[kind] = day
                                scheduled.add(
                                    ScheduledReminder(
                                        buildReminderId(kind, candidate, zone), reminder.kind, candidate,
                                        reminder.title, reminder.text, "misaria://cashback"
                                    )
                                )
                                // Each planned reminder is scheduled at most once.
                                break
                            }
                        }
                        // When `lastDay` is reached with no fit, the reminder is silently left out
                        // of the result.
                        if (day == lastDay) {
                            break
                        }
                        day += 1L
                    }
                }
            }
            // The result is re-sorted with its own comparator and capped at 64 entries.
            return scheduled.sortedWith(ReminderComparators(9)).take(64)
        }

        @Suppress("UNCHECKED_CAST")
        fun populateAutofillStructure(
            structure: ViewStructure,
            layoutNode: LayoutNode,
            id: AutofillId,
            packageName: String?,
            a: t2.a_2,
        ) {
            // The first pass collects these values from the node's own collapsed semantics.
            // Description, focus and click flags are written to the structure right away.
            var contentDataType: ContentDataType? = null
            var contentType: ContentType? = null
            var selected: Boolean? = null
            var role: Role? = null
            var toggleableState: ToggleableState? = null
            var isPassword = false
            var hasSetText = false
            var editableText: AnnotatedString? = null
            var maxTextLength: Int? = null
            var textList: List<AnnotatedString>? = null

            // Only this node's own configuration is read here. Values from merged descendants
            // reach the structure only through the second pass, and that pass handles only
            // Disabled and Text.
            layoutNode.collapsedSemantics?.props?.forEach { key, value ->
                when (key) {
                    SemanticsProperties.ContentDataType -> contentDataType = value as ContentDataType
                    SemanticsProperties.ContentDescription -> (value as List<String>).firstOrNull()?.let { text ->
                        structure.setContentDescription(text)
                    }
                    SemanticsProperties.ContentType -> contentType = value as ContentType
                    SemanticsProperties.EditableText -> editableText = value as AnnotatedString
                    SemanticsProperties.Focused -> structure.setFocused(value as Boolean)
                    SemanticsProperties.MaxTextLength -> maxTextLength = value as Int
                    // The mere presence of the Password key marks the field, and its value is
                    // ignored.
                    SemanticsProperties.Password -> isPassword = true
                    SemanticsProperties.Role -> role = value as Role
                    SemanticsProperties.Selected -> selected = value as Boolean
                    SemanticsProperties.ToggleableState -> toggleableState = value as ToggleableState
                    SemanticsActions.OnClick -> structure.setClickable(true)
                    SemanticsActions.OnLongClick -> structure.setLongClickable(true)
                    SemanticsActions.RequestFocus -> structure.setFocusable(true)
                    SemanticsActions.SetText -> hasSetText = true
                }
            }

            // Собираем конфигурацию вместе с объединяемыми потомками
            var config = layoutNode.collapsedSemantics
            // The configuration is copied before `mergeChild`, so the node's own semantics object
            // is not changed. Descendants are walked depth-first by popping the last element of
            // `pending`.
            if (config != null && config.isMergingSemanticsOfDescendants && !config.isClearingSemantics) {
                config = config.copy()
                val pending = ArrayList<LayoutNode>(layoutNode.children.size)
                pending.addAll(layoutNode.children)
                while (pending.isNotEmpty()) {
                    val child = pending.removeAt(pending.size - 1)
                    val childConfig = child.collapsedSemantics
                    // A child that merges its own descendants is skipped together with its
                    // subtree. A clearing child contributes its own properties but not its
                    // children's.
                    if (childConfig != null && !childConfig.isMergingSemanticsOfDescendants) {
                        config.mergeChild(childConfig)
                        if (!childConfig.isClearingSemantics) {
                            pending.addAll(child.children)
                        }
                    }
                }
            }

            // Only Disabled and Text are taken from the merged configuration, so a disabled flag
            // or text on a merged descendant counts for this node.
            config?.props?.forEach { key, value ->
                if (key == SemanticsProperties.Disabled) {
                    structure.setEnabled(false)
                } else if (key == SemanticsProperties.Text) {
                    textList = value as List<AnnotatedString>
                }
            }

            // У корневого узла нет родителя, ему виртуальный id не назначается
            val resolvedId = if (layoutNode.parent == null) null else layoutNode.semanticsId
            // The root gets -1 as its virtual id, and every other node uses its `semanticsId`.
            val assignedId = resolvedId ?: -1
            structure.setAutofillId(id, assignedId)
            structure.setId(assignedId, packageName, null, null)

            // A text type wins when a content data type or a SetText action exists. Otherwise a
            // toggleable state gives the toggle type, and with neither no autofill type is set.
            val autofillType = if (contentDataType != null || hasSetText) {
                View.AUTOFILL_TYPE_TEXT
            } else if (toggleableState != null) {
                View.AUTOFILL_TYPE_TOGGLE
            } else {
                null
            }
            if (autofillType != null) {
                structure.setAutofillType(autofillType)
            }

            val type = contentType
            if (type != null) {
                Styles.autofillHints(type)?.let { hints ->
                    structure.setAutofillHints(hints)
                }
            }

            a.a[layoutNode.semanticsId] = m1.m_2(structure)

            val isSelected = selected
            if (isSelected != null) {
                structure.setSelected(isSelected)
            }

            val state = toggleableState
            val itemRole = role
            // A toggleable state decides checked as `state == On`. Selection marks the node
            // checkable only when no toggle state exists and the role is not `Tab`, so tabs report
            // selection through `setSelected` alone.
            if (state != null) {
                structure.setCheckable(true)
                structure.setChecked(state == ToggleableState.On)
            } else if (isSelected != null && (itemRole == null || itemRole != Role.Tab)) {
                structure.setCheckable(true)
                structure.setChecked(isSelected)
            }

            // The password hint is the first hint returned for `ContentType.Password`. The `!!`
            // throws if `Styles` returns null for that content type.
            val passwordHint = Styles.autofillHints(ContentType.Password)!!.first()
            val containsPasswordHint = type != null && Styles.autofillHints(type)?.contains(passwordHint) == true

            // A field is sensitive when it has Password semantics or when its content type's hints
            // include that password hint.
            val isSensitive = isPassword || containsPasswordHint
            if (isSensitive) {
                structure.setDataIsSensitive(true)
            }

            // A node whose outer coordinator is transparent is reported as `INVISIBLE`, and
            // otherwise as `VISIBLE`.
            structure.setVisibility(if (!layoutNode.nodes.outerCoordinator.isTransparent()) View.VISIBLE else View.INVISIBLE)

            val texts = textList
            if (texts != null) {
                // Each text is followed by a newline, so `["a", "b"]` becomes `"a\nb\n"`.
                var text = ""
                for (i in texts.indices) {
                    text = text + texts[i].text + '\n'
                }
                structure.setText(text)
                structure.setClassName("android.widget.TextView")
            }

            // For a leaf with a role, the legacy class name for that role replaces the `TextView`
            // class set just above, when one exists.
            if (layoutNode.children.isEmpty() && itemRole != null) {
                itemRole.toLegacyClassName()?.let { className ->
                    structure.setClassName(className)
                }
            }

            // This check comes last, so `EditText` overrides any class name set earlier. The
            // password input type is applied only to text-settable fields.
            if (hasSetText) {
                structure.setClassName("android.widget.EditText")
                maxTextLength?.let { structure.setMaxTextLength(it) }
                editableText?.let { structure.setAutofillValue(AutofillValue.forText(it.text)) }
                if (isSensitive) {
                    structure.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                }
            }
        }

        fun JsonObjectBuilder.putBoolean(key: String, b: Boolean?) {
            // `JsonPrimitive` of a null value gives `JsonNull`, so a null argument is written as
            // an explicit JSON null instead of leaving the key out.
            put(key, JsonPrimitive(b))
        }

        /** @see [putBoolean] */
        fun JsonObjectBuilder.putNumber(key: String, b: Number?) {
            put(key, JsonPrimitive(b))
        }

        /** @see [putBoolean] */
        fun JsonObjectBuilder.putString(key: String, b: String?) {
            put(key, JsonPrimitive(b))
        }

        fun JsonObjectBuilder.putArray(key: String, c: JsonArrayBuilder.() -> Unit) {
            // The lambda fills a fresh array that is stored under `key`. It replaces any value
            // already put under that key.
            put(key, buildJsonArray(c))
        }

        fun JsonObjectBuilder.putNestedObject(key: String, builder: JsonObjectBuilder.() -> Unit) {
            // Same as `putArray` but for a nested object, so a builder lambda can be handed over
            // directly, as `buildToolProgressPayload` does.
            put(key, buildJsonObject(builder))
        }

        fun Reader.readAll(): String {
            // Reads 8192-char chunks until `read` returns -1. The reader is never closed here, so
            // closing it stays the caller's job.
            val writer = StringWriter()
            val buffer = CharArray(8192)
            var read = read(buffer)
            while (read >= 0) {
                writer.write(buffer, 0, read)
                read = read(buffer)
            }
            return writer.toString()
        }

        fun lineHeightToPx(lineHeight: TextUnit, contextFontSize: Float, density: Density): Float {
            val type = lineHeight.type
            val ratio: Float
            if (type == TextUnitType.Sp) {
                // With a font scale of 1.05 or less, an sp line height is converted to pixels
                // directly.
                if (!(density.fontScale > 1.05)) {
                    return with(density) { lineHeight.toPx() }
                }
                // Above that font scale, the line height is turned into a ratio of the context
                // font size, so it grows with the text. For example, 24sp against a 32px context
                // that equals 16sp gives a ratio of 1.5 and 48px.
                val contextSize = with(density) { contextFontSize.toSp() }
                ratio = lineHeight.value / contextSize.value
            } else {
                if (type != TextUnitType.Em) {
                    // Units other than sp and em, such as `Unspecified`, return `NaN`.
                    return Float.NaN
                }
                // For em, the value is already the ratio, so 1.5em with a 20px context gives 30px.
                ratio = lineHeight.value
            }
            return ratio * contextFontSize
        }

        fun setForegroundColor(spannable: Spannable, color: Color, start: Int, end: Int) {
            // `Color.Unspecified` adds no span, so text keeps its inherited color.
            if (color != Color.Unspecified) {
                spannable.setSpan(ForegroundColorSpan(color.toArgb()), start, end, 33)
            }
        }

        fun setFontSize(spannable: Spannable, fontSize: TextUnit, density: Density, start: Int, end: Int) {
            val type = fontSize.type
            if (type == TextUnitType.Sp) {
                // Sp sizes become an absolute pixel span, rounded to the nearest int. The `false`
                // argument means the size is in pixels, not dips.
                spannable.setSpan(AbsoluteSizeSpan(with(density) { fontSize.toPx() }.roundToInt(), false), start, end, 33)
                return
            }
            if (type == TextUnitType.Em) {
                // Em sizes become a relative multiplier of the surrounding size. Any other unit
                // adds no span.
                spannable.setSpan(RelativeSizeSpan(fontSize.value), start, end, 33)
            }
        }

        fun setLocaleList(
            spannable: Spannable,
            localeList: androidx.compose.ui.text.intl.LocaleList?,
            start: Int,
            end: Int,
        ) {
            if (localeList != null) {
                // Each Compose locale is converted to its platform `Locale` in the list's order. A
                // null list adds no span.
                val locales = localeList.localeList.map { it.platformLocale }.toTypedArray()
                val platformList = android.os.LocaleList(*locales)
                spannable.setSpan(LocaleSpan(platformList), start, end, 33)
            }
        }

        fun addTaskReminders(
            kind: ReminderKind,
            bonus: TaskBonus?,
            intervalDays: Long,
            state: TaskReminderState,
            now: Instant,
            zone: ZoneId,
            today: LocalDate,
            out: ArrayList<PlannedReminder>,
        ) {
            // No bonus means no reminders of this kind are planned.
            if (bonus == null) {
                return
            }
            val storeCount = bonus.storeCount
            val amount = bonus.amount
            val signedIn = state.isSignedIn
            val shownOfKind = state.shownReminders.filter { it.kind == kind }
            // Не больше пяти напоминаний одного вида
            val remaining = 5 - shownOfKind.size
            if (remaining <= 0) {
                return
            }
            // The first allowed day offset is the install day plus the interval. For example, an
            // install 3 days ago with interval 7 gives day 4.
            val fromInstall = daysBetween(today, state.installedAt, zone) + intervalDays
            // This is null when none of this kind was shown, and then only the install rule
            // applies.
            val lastShownDay = shownOfKind.maxOfOrNull { daysBetween(today, it.shownAt, zone) }
            // For example, an install 10 days ago with interval 7 gives -3, a last showing 2 days
            // ago gives `-2 + 7 = 5`, and a time after noon gives 1. `firstDay` is then 5.
            val firstDay = max(
                if (lastShownDay != null) max(fromInstall, lastShownDay + intervalDays) else fromInstall,
                if (now < atHour(today, 12, zone)) 0L else 1L
            )
            val content: Pair<String, String> = if (kind == ReminderKind.FIRST_PURCHASE) {
                val bonusText = formatRubles(amount)
                val title = "$bonusText за первую покупку"
                // The sign-in requirement is mentioned only when the user is neither signed in nor
                // able to earn without signing in.
                val prefix = if (!signedIn && !state.canEarnWithoutSignIn) {
                    "Купите на сумму от 200\u00a0\u20bd через Кэшбэк Браузер и войдите в аккаунт\u00a0\u2014 мы добавим "
                } else {
                    "Купите на сумму от 200\u00a0\u20bd через Кэшбэк Браузер\u00a0\u2014 и мы добавим "
                }
                title to (prefix + bonusText + " к кэшбэку.")
            } else {
                val bonusText = formatRubles(amount)
                val title = "Бонус $bonusText"
                // When signed out, the auth-bonus text leaves out the amount and says the bonus
                // follows app sign-in.
                val text = if (signedIn) {
                    "Войдите в аккаунты $storeCount магазинов в Кэшбэк Браузере и получите $bonusText."
                } else {
                    "Войдите в аккаунты $storeCount магазинов в Кэшбэк Браузере. Бонус придёт после входа в аккаунт приложения."
                }
                title to text
            }
            // Reminders land at 12:00 on `firstDay`, `firstDay + interval`, and so on. For
            // example, `firstDay` 5, interval 7 and two remaining give days 5 and 12.
            for (i in 0 until remaining) {
                val date = today.plusDays(i * intervalDays + firstDay)
                val time = atHour(date, 12, zone)
                out.add(PlannedReminder(kind, time, true, content.first, content.second, intervalDays))
            }
        }

        fun throwSqlException(errorCode: Int, message: String?): Nothing {
            // Builds the message `Error code: N, message: M`, and leaves out the message part when
            // it is null. The function always throws.
            val builder = StringBuilder()
            builder.append("Error code: $errorCode")
            if (message != null) {
                builder.append(", message: $message")
            }
            throw SQLException(builder.toString())
        }

        @Composable
        fun ProvideLocalizedContent(content: @Composable () -> Unit) {
            // Content sees the default color palette and text styles through composition locals,
            // whatever an enclosing provider set.
            CompositionLocalProvider(
                ColorTheme.colorPalette provides ColorTheme.defaultTheme,
                TextStyleFactory.localStyles provides TextStyleFactory.defaultStyles,
            ) {
                content()
            }
        }

        /** Показывает [content] в отдельном диалоговом окне. */
        @Composable
        fun AttachComposeView(
            onDismissRequest: () -> Unit,
            properties: DialogProperties,
            content: @Composable () -> Unit,
        ) {
            val view = LocalView.current
            val density = LocalDensity.current
            val layoutDirection = LocalLayoutDirection.current
            val parentComposition = rememberCompositionContext()
            val currentContent by rememberUpdatedState(content)
            // `rememberSaveable` keeps the same dialog id across recreation of the composition,
            // for example after a configuration change.
            val dialogId = rememberSaveable { UUID.randomUUID() }

            // A new dialog is built only when the view or density changes. Callbacks, properties
            // and layout direction are refreshed by the `SideEffect` below instead.
            val dialog = remember(view, density) {
                DialogWrapper(
                    onDismissRequest,
                    properties,
                    view,
                    layoutDirection,
                    density,
                    dialogId
                ).apply {
                    // The content runs through `rememberUpdatedState`, so the dialog's composition
                    // always renders the latest lambda without rebuilding the dialog.
                    setContent(parentComposition) {
                        currentContent()
                    }
                }
            }

            LaunchedEffect(dialog) {
                // Each dialog instance is shown once, after it first enters composition.
                dialog.show()
            }

            DisposableEffect(dialog) {
                // When this call leaves composition or the dialog is replaced, the old dialog is
                // dismissed and its composition disposed.
                onDispose {
                    dialog.dismiss()
                    dialog.disposeComposition()
                }
            }

            SideEffect {
                // Runs after every successful recomposition, so a changed `onDismissRequest` or
                // `properties` reaches the live dialog.
                dialog.updateParameters(onDismissRequest, properties, layoutDirection)
            }
        }

        @Composable
        fun PainterImage(
            painter: Painter,
            contentDescription: String?,
            modifier: Modifier,
            alignment: Alignment = Alignment.Center,
            contentScale: ContentScale = ContentScale.Fit,
            alpha: Float = 1.0F,
        ) {
            // Without a description the node gets no semantics, so no Image role or label is
            // exposed.
            val semantics = if (contentDescription != null) {
                Modifier.semantics {
                    this.contentDescription = contentDescription
                    this.role = Role.Image
                }
            } else {
                Modifier
            }
            // The Layout has no children and reports the minimum incoming size. Any size therefore
            // comes from constraints adjusted by the modifier chain, which is clipped and painted
            // here.
            Layout(
                modifier = modifier
                    .then(semantics)
                    .clipToBounds()
                    .paint(painter, alignment = alignment, contentScale = contentScale, alpha = alpha, colorFilter = null),
            ) { _, constraints ->
                layout(constraints.minWidth, constraints.minHeight) {}
            }
        }

        @Composable
        fun NotificationsSettingsContent(uiState: NotificationsUiState, onEvent: (Any) -> Unit) {
            val colors = Styles.colors()
            val typography = Styles.typography()
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colors.background, RectangleShape)
                    .windowInsetsPadding(WindowInsets.safeDrawing)
                    .padding(horizontal = 8.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                UiHelpers.TopBar(
                    title = stringResource(R.string.notifications_title),
                    onBack = NotificationActions(onEvent, 10),
                    containerColor = Color.Transparent,
                    contentColor = colors.onBackground,
                )
                // The status card and action button appear only when the permission status is
                // known. Otherwise only the top bar is drawn.
                val status = uiState.permissionStatus
                if (status != null) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(colors.surface, RoundedCornerShape(16.dp))
                            .padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The `when` is exhaustive, so a new `PermissionStatus` value needs a
                        // string mapping here.
                        val statusText = when (status) {
                            PermissionStatus.ENABLED -> R.string.notifications_on
                            PermissionStatus.NOT_REQUESTED -> R.string.notifications_off
                            PermissionStatus.DENIED -> R.string.notifications_denied
                        }
                        Text(text = stringResource(statusText), style = typography.titleMedium)
                        // A denied status shows the hint about system settings, and every other
                        // status shows the benefit text.
                        Text(
                            text = stringResource(
                                if (status == PermissionStatus.DENIED) R.string.notifications_system_settings_hint
                                else R.string.notifications_benefit
                            ),
                            color = colors.textSecondary,
                            style = typography.bodySmall,
                        )
                    }
                    // An enabled status gives a primary, outlined 48dp button. Other statuses get
                    // inverted colors, 56dp height and no border.
                    val enabled = status == PermissionStatus.ENABLED
                    // Only `NOT_REQUESTED` offers the enable text. `ENABLED` and `DENIED` both
                    // offer to open the settings.
                    val buttonText = stringResource(
                        if (status == PermissionStatus.NOT_REQUESTED) R.string.notifications_enable
                        else R.string.notifications_open_settings
                    )
                    Buttons.ActionButton(
                        text = buttonText,
                        containerColor = if (enabled) colors.primary else colors.onBackground,
                        contentColor = if (enabled) colors.onBackground else colors.surface,
                        borderColor = if (enabled) colors.outline else null,
                        height = (if (enabled) 48 else 56).dp,
                        onClick = NotificationActions(onEvent, 11),
                    )
                }
            }
        }

        fun packFloats(first: Float, second: Float): Long {
            val high = first.toRawBits().toLong()
            // `first` goes into the high 32 bits. The mask stops sign extension, so for a negative
            // `second` such as -1f the pattern 0xBF800000 stays in the low half instead of filling
            // the high bits.
            return (second.toRawBits().toLong() and 0xffffffffL) or (high shl 32)
        }

        /** Размещает всех детей в левом верхнем углу по размеру самого большого. */
        @Composable
        fun StackLayout(modifier: Modifier, content: @Composable () -> Unit) {
            // Every child is measured with the full incoming constraints.
            Layout(content = content, modifier = modifier) { measurables, constraints ->
                val placeables = measurables.map { it.measure(constraints) }
                // The width and height come from the widest and tallest child. With no children,
                // the minimum constraints are used.
                val width = placeables.maxOfOrNull { it.width } ?: constraints.minWidth
                val height = placeables.maxOfOrNull { it.height } ?: constraints.minHeight
                layout(width, height) {
                    // Every child is placed at the start-top corner. Later children draw over
                    // earlier ones, and `placeRelative` mirrors the position in RTL layouts.
                    placeables.forEach { it.placeRelative(0, 0) }
                }
            }
        }

        fun atHour(date: LocalDate, hour: Int, zone: ZoneId): Instant =
            LocalDateTime.of(date, LocalTime.of(hour, 0)).atZone(zone).toInstant()

        fun progressFraction(balance: BigDecimal, threshold: BigDecimal): Float {
            // A zero or negative threshold yields 0 instead of dividing.
            if (threshold.signum() <= 0) {
                return 0.0F
            }
            // For example, 150 of 200 gives 0.75, 300 of 200 is clamped to 1, and a negative
            // balance is clamped to 0.
            return balance.divide(threshold, MathContext.DECIMAL64).toFloat().coerceIn(0.0F, 1.0F)
        }

        fun buildToolProgressPayload(
            runId: String?,
            toolId: String?,
            clientLabel: String?,
            progress: JsonObject?,
            error: String?,
            elapsedMs: Long,
        ): JsonObject = buildJsonObject {
            // `run_id` and `tool_id` are always present, written as JSON null when missing.
            // `error` appears only when it is non-null.
            putString("run_id", runId)
            putString("tool_id", toolId)
            if (progress != null) {
                // Progress is wrapped as `data._search_progress`, and `data` is left out entirely
                // when there is no progress.
                put("data", JsonObject(mapOf("_search_progress" to progress)))
            }
            if (error != null) {
                putString("error", error)
            }
            // `client_meta` is always written. It is filled by `ClientMetaWriter` from the elapsed
            // time, progress and client label.
            putNestedObject("client_meta", ClientMetaWriter(elapsedMs, progress, clientLabel))
        }

        fun checkEntryNotNull(key: Any?, value: Any?) {
            if (key == null) {
                // The key is checked first, so an entry with both sides null reports the null key.
                throw NullPointerException("null key in entry: null=$value")
            }
            if (value == null) {
                throw NullPointerException("null value in entry: $key=null")
            }
        }

        fun checkNonnegative(value: Int, name: String) {
            // Zero is accepted, and only values below zero throw.
            if (value < 0) {
                throw IllegalArgumentException("$name cannot be negative but was: $value")
            }
        }

        fun findColumnIndex(statement: SQLiteStatement, name: String): Int {
            // Сначала ищем имя как есть.
            val m = findColumnIndexExact(statement, name)
            // An exact name match wins over the quoted form.
            if (m >= 0) return m
            // Затем — имя в обратных кавычках.
            val quoted = findColumnIndexExact(statement, "`$name`")
            if (quoted >= 0) return quoted
            return -1
        }

        fun findColumnIndexExact(statement: SQLiteStatement, name: String): Int {
            val n = statement.getColumnCount()
            // Comparison is exact and case-sensitive, and the first matching column wins.
            for (i in 0 until n) {
                if (name == statement.getColumnName(i)) return i
            }
            return -1
        }

        fun <T> comparatorBy(vararg selectors: (T) -> Comparable<*>?): Comparator<T> {
            // With no selectors, `require` throws `IllegalArgumentException`.
            require(selectors.size > 0)
            // Selectors are tried in order, and the first non-zero result decides. Ties on all of
            // them give 0.
            return Comparator { first, second ->
                for (selector in selectors) {
                    val diff = compareNullable(selector(first), selector(second))
                    if (diff != 0) return@Comparator diff
                }
                0
            }
        }

        @Suppress("UNCHECKED_CAST")
        fun compareNullable(first: Comparable<*>?, second: Comparable<*>?): Int {
            // The same reference, including both null, compares equal. Otherwise null sorts before
            // any value.
            if (first === second) {
                return 0
            }
            if (first == null) {
                return -1
            }
            if (second == null) {
                return 1
            }
            // Both values must be comparable with each other, or `compareTo` throws
            // `ClassCastException`.
            return (first as Comparable<Any>).compareTo(second)
        }

        fun checkToIndex(toIndex: Int, size: Int) {
            // Only the upper bound is checked. A `toIndex` equal to `size` passes.
            if (toIndex > size) {
                throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
            }
        }

        fun daysBetween(date: LocalDate, instant: Instant, zone: ZoneId): Long =
            ChronoUnit.DAYS.between(date, instant.atZone(zone).toLocalDate())

        /** Диагностика пустых и непрочитанных выдач поиска по client_meta результата инструмента. */
        fun extractSearchDiagnostics(
            runId: String?,
            chat: String,
            toolName: String,
            arguments: JsonObject?,
            result: JsonObject,
        ): List<ToolDiagnostic> {
            // Without arguments or a `client_meta` object, there is nothing to diagnose.
            if (arguments == null) return emptyList()
            val meta = result["client_meta"] as? JsonObject ?: return emptyList()
            val diagnostics = ArrayList<ToolDiagnostic>()
            val reasons = ArrayList<String>()
            for (element in (meta["diag"] as? JsonArray ?: emptyList<JsonElement>())) {
                // Any non-null primitive counts as a reason, using its text form. `JsonNull` and
                // nested arrays or objects are skipped.
                val reason = (element as? JsonPrimitive)?.contentOrNull
                if (reason != null) {
                    reasons.add(reason)
                }
            }
            if (reasons.contains("silent_zero")) {
                // A missing or non-integer `raw_count` is shown as 0. A blank marketplace or
                // product id from the arguments is shown as `?`.
                val rawCount = (meta["raw_count"] as? JsonPrimitive)?.intOrNull ?: 0
                val msg = "$toolName: API вернул raw=$rawCount, парсер извлёк 0 (schema mismatch?)"
                val marketplace = UiHelpers.stringField("marketplace", arguments)
                val mp = if (marketplace.isBlank()) "?" else marketplace
                val productId = UiHelpers.stringField("product_id", arguments)
                val pid = if (productId.isBlank()) "?" else productId
                diagnostics.add(ToolDiagnostic("silent_zero", msg, mp, pid, runId, chat))
            }
            // Per-marketplace diagnostics exist only for the two search tools named here.
            if (setOf("search_current_marketplace", "search_other_marketplaces").contains(toolName)) {
                val searchDiag = meta["search_diag"] as? JsonObject
                if (searchDiag != null) {
                    // The `TreeMap` sorts marketplace keys, so diagnostics come out in key order
                    // whatever the JSON order.
                    for ((key, value) in TreeMap(searchDiag)) {
                        val entry = value as? JsonObject ?: continue
                        // Two known keys get short prefixes, and any other key is used as its own
                        // prefix.
                        val prefix = when (key) {
                            "wildberries" -> "wb"
                            "yandex_market" -> "ym"
                            else -> key
                        }
                        // A result counts as unread when an error is set, captcha is true, or a
                        // status exists and is not 200. For example, status 403 without an error
                        // is unread, while a missing status counts as a zero result.
                        val unread = if (UiHelpers.stringField("error", entry).isBlank() &&
                            entry["captcha"] != JsonPrimitive(true)
                        ) {
                            val status = (entry["status"] as? JsonPrimitive)?.intOrNull
                            status != null && status != 200
                        } else {
                            true
                        }
                        val code = prefix + "_search_" + (if (unread) "unread" else "zero")
                        // A diagnostic is emitted only when the server's `diag` list contains
                        // exactly this computed code, such as `<prefix>_search_unread`.
                        if (reasons.contains(code)) {
                            val path = UiHelpers.stringField("path", entry).takeIf { !it.isBlank() }
                            val pathPart = if (path != null) ", path=$path" else ""
                            var extra = ""
                            val builder = StringBuilder()
                            // Unread messages list the status when present, plus error, captcha,
                            // phase, ready state and reload flag. A blank phase or ready state is
                            // printed as `-`.
                            if (unread) {
                                val status = (entry["status"] as? JsonPrimitive)?.intOrNull
                                if (status != null) {
                                    extra = ", status=$status"
                                }
                                val error = UiHelpers.stringField("error", entry)
                                val captcha = entry["captcha"] == JsonPrimitive(true)
                                val phase = UiHelpers.stringField("phase", entry).let { if (it.isBlank()) "-" else it }
                                val readyState = UiHelpers.stringField("ready_state", entry).let { if (it.isBlank()) "-" else it }
                                val reloaded = entry["reloaded"] == JsonPrimitive(true)
                                builder.append("$toolName: $key выдача не прочитана (error=$error")
                                builder.append(", captcha=$captcha, phase=$phase, ready_state=$readyState, reloaded=$reloaded")
                            } else {
                                // A missing `cards_found` prints as -1. `product_links` is added
                                // only when present.
                                val cardsFound = (entry["cards_found"] as? JsonPrimitive)?.intOrNull ?: -1
                                val productLinks = (entry["product_links"] as? JsonPrimitive)?.intOrNull
                                if (productLinks != null) {
                                    extra = ", product_links=$productLinks"
                                }
                                builder.append("$toolName: $key 0 товаров (cards_found=$cardsFound")
                            }
                            // The order is details, then the extra part, then `, path=...` when
                            // the path is non-blank, then the closing parenthesis.
                            val message = builder.append(extra).append(pathPart).append(")").toString()
                            // The marketplace key goes into the marketplace slot, and the product
                            // id is left empty.
                            diagnostics.add(ToolDiagnostic(code, message, key, "", runId, chat))
                        }
                    }
                }
            }
            return diagnostics
        }

        /** `true`, если повторять отправку пакета не нужно. */
        fun isFlushFailureFinal(
            response: FlushResponse,
            batchLimits: BatchLimits,
            batchSize: Int,
            logger: AnalyticsLogger,
            isRetriableStatusCode: (Int) -> Boolean,
        ): Boolean {
            val statusCode = response.statusCode
            // Any status below 400 is always retried.
            if (statusCode < 400) {
                logger.log("Flushing failed with $statusCode, let's try again soon.")
                return false
            }
            // A 413 on a batch of more than one item halves the limits, as long as `flushSize` is
            // above 1. The limits object is changed in place, so later flushes use the smaller
            // sizes.
            if (statusCode == 413 && batchSize > 1) {
                val flushSize = batchLimits.flushSize
                if (flushSize > 1) {
                    // Пакет слишком велик: уменьшаем лимиты вдвое
                    var newFlushSize = min(flushSize, batchSize) / 2
                    if (newFlushSize < 1) {
                        newFlushSize = 1
                    }
                    batchLimits.flushSize = newFlushSize
                    val halfBatch = batchLimits.maxBatchSize / 2
                    // With `maxBatchSize` 100, half is 50, which is above 10, so `maxBatchSize`
                    // also becomes 10. Both values are kept at 1 or more.
                    val newBatchSize = if (halfBatch <= newFlushSize) halfBatch else newFlushSize
                    batchLimits.maxBatchSize = if (newBatchSize >= 1) newBatchSize else 1
                    logger.log("Flushing failed with $statusCode, let's try again with a smaller batch.")
                    // When `flushSize` is already 1, this branch is skipped and the 413 falls
                    // through to the caller's retry predicate.
                    return false
                }
            }
            if (isRetriableStatusCode(statusCode)) {
                logger.log("Flushing failed with $statusCode, let's try again soon.")
                return false
            }
            // True means give up on this batch.
            return true
        }

        fun execSql(connection: SQLiteConnection, sql: String) {
            // The statement is stepped once and then closed by `use`, even when `step` throws. Any
            // rows it yields are ignored.
            connection.prepare(sql).use { it.step() }
        }

        fun <T : Any> AbstractPolymorphicSerializer<T>.throwUnknownSubtype(
            decoder: CompositeDecoder,
            className: String?,
        ): Nothing {
            decoder.serializersModule
            // Always throws, naming the class as given, which may be null, against `baseClass`.
            throwSubtypeNotRegistered(className, baseClass)
        }

        fun <T : Any> AbstractPolymorphicSerializer<T>.throwUnregisteredSubtype(encoder: Encoder, value: T): Nothing {
            encoder.serializersModule
            val subClass = value::class
            // Uses the simple name, and falls back to `toString` for classes with no simple name,
            // such as anonymous ones.
            throwSubtypeNotRegistered(subClass.simpleName ?: subClass.toString(), baseClass)
        }

        fun measureLazyItem(
            scope: a0.i0_2,
            index: Int,
            constraints: Constraints,
            itemProvider: b0.u_2,
            offset: Long,
            alignment: Alignment.Vertical,
            layoutDirection: LayoutDirection,
            lane: Int,
            cache: MutableIntObjectMap<List<Placeable>>,
        ): b0.i_2 {
            val key = itemProvider.b(index)
            // Placeables are cached per index, and a hit is returned without measuring again. The
            // caller must clear `cache` whenever the constraints change.
            var placeables = cache[index]
            if (placeables == null) {
                val measurables = scope.a(index)
                val size = measurables.size
                val measured = ArrayList<Placeable>(size)
                for (i in 0 until size) {
                    measured.add(measurables[i].measure(constraints))
                }
                // Every child measured for this index is stored together, in order.
                cache[index] = measured
                placeables = measured
            }
            return b0.i_2(index, lane, placeables, offset, key, alignment, layoutDirection)
        }

        fun getColumnIndexOrThrow(stmt: SQLiteStatement, name: String): Int {
            // Uses the same exact-then-backtick lookup as `findColumnIndex`.
            val index = findColumnIndex(stmt, name)
            if (index >= 0) {
                return index
            }
            val columnCount = stmt.getColumnCount()
            val columnNames = ArrayList<String>(columnCount)
            for (i in 0 until columnCount) {
                columnNames.add(stmt.getColumnName(i))
            }
            val joined = columnNames.joinToString()
            // The error lists every column name in result order, joined with `", "`, to show what
            // the query actually returned.
            throw IllegalArgumentException("Column '$name' does not exist. Available columns: [$joined]")
        }
    }
}
