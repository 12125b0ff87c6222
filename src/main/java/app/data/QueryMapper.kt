/*
 * Implements one function object whose integer kind, fixed at construction, picks one of many
 * unrelated conversions for its single untyped argument. Each branch casts the argument to the
 * type it expects, so a value of another type throws ClassCastException. Branches cover survey
 * enum values, JSON builder settings, filtering of text-processing activities, event record
 * fields, navigation back-stack checks, serializer lookup and Room queries over bookmarks,
 * searches and tabs. No state is kept between calls; one branch takes the snapshot lock for the
 * length of its loop.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.data

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import app.assistant.route.AssistantRoute
import app.browser.data.BookmarkEntity
import app.browser.data.SearchEntity
import app.browser.data.TabEntity
import app.cashback.routes.CashbackAccountsRoute
import app.cashback.routes.CashbackCardsRoute
import app.cashback.routes.CashbackHistoryRoute
import app.cashback.routes.CashbackRoute
import app.cashback.routes.CashbackTasksRoute
import app.cashback.routes.CashbackWithdrawRoute
import app.notify.EventRecord
import com.posthog.surveys.SurveyAppearancePosition
import com.posthog.surveys.SurveyAppearanceWidgetType
import com.posthog.surveys.SurveyMatchType
import com.posthog.surveys.SurveyQuestionBranchingType
import com.posthog.surveys.SurveyQuestionType
import com.posthog.surveys.SurveyRatingDisplayType
import com.posthog.surveys.SurveySchedule
import com.posthog.surveys.SurveyTextContentType
import com.posthog.surveys.SurveyType
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.sqlite.SQLiteConnection
import androidx.room.util.getColumnIndexOrThrow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.serializerOrNull
import kotlin.reflect.KClass

/**
 * 按 [kind] 选择的多用途转换：问卷枚举转换、JSON 配置、文本处理活动筛选、
 * 事件记录映射、导航条目判断、序列化器查找以及 Room 查询。
 */
class QueryMapper(val kind: Int) : (Any?) -> Any? { override fun invoke(p1: Any?): Any? {
  // Kinds 0 to 28 have their own branches; any other kind, including negative ones, falls through
  // to the tabs query in the final branch.
  when (kind) {
    0 -> {  return (p1 as SurveyType).value  }
    1 -> {  return SurveyType.fromValue(p1 as String)  }
    2 -> {
      // Setting ignoreUnknownKeys lets decoding skip JSON fields that the target class does not
      // declare instead of failing on them.
      val builder = p1 as JsonBuilder ;  builder.ignoreUnknownKeys = true ;  return Unit }
    3 -> {
      val builder = p1 as JsonBuilder ;  builder.ignoreUnknownKeys = true ;  return Unit }
    4 -> {
      val context = p1 as Context
      // Asks the package manager for every activity that handles PROCESS_TEXT for plain text, then
      // keeps matches in their original order.
      val mainIntent = Intent().setAction("android.intent.action.PROCESS_TEXT").setType("text/plain")
      val resolveInfoList = context.packageManager.queryIntentActivities(mainIntent, 0)
      val result = ArrayList<ResolveInfo>(resolveInfoList.size)
      for (i in 0 until resolveInfoList.size) {
        val info = resolveInfoList[i]
        // 本应用自身的活动始终保留；其他应用的活动须已导出且权限已授予
        if (context.packageName != info.activityInfo.packageName) {
          val activityInfo = info.activityInfo
          if (!activityInfo.exported) continue
          val permission = activityInfo.permission
          if (permission != null && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) continue
        }
        result.add(info)
      }
      return result
    }
    5 -> {
      val record = p1 as EventRecord
      // Maps the event type by ordinal: ordinals 0 to 3 give 1, 4 gives 2, 5 gives 3 and 6 gives
      // 0, so a type with ordinal 5 yields 3; any higher ordinal throws.
      return when (record.type.ordinal) {
        0, 1, 2, 3 -> 1
        4 -> 2
        5 -> 3
        6 -> 0
        else -> throw NoWhenBranchMatchedException()
      }
    }
    6 -> {  return (p1 as EventRecord).payload }
    7 -> {  return (p1 as EventRecord).type.key }
    8 -> {  return (p1 as SurveyAppearancePosition).value }
    9 -> {  return (p1 as SurveyAppearanceWidgetType).value }
    10 -> {  return (p1 as SurveyMatchType).value }
    11 -> {  return (p1 as SurveyQuestionBranchingType).value }
    12 -> {  return (p1 as SurveyQuestionType).value }
    13 -> {  return (p1 as SurveyRatingDisplayType).value }
    14 -> {  return (p1 as SurveySchedule).value }
    15 -> {  return (p1 as SurveyTextContentType).value }
    16 -> {  return (p1 as SurveyType).value }
    // Builds a saveable state holder seeded with the given map of previously saved values.
    17 -> {  return androidx.compose.runtime.saveable.SaveableStateHolderImpl(p1 as MutableMap<Any, Map<String, List<Any?>>>) }
    18 -> {  return p1 }
    19 -> {
      // The global write observer list is read and each observer is called with the argument while
      // the snapshot lock is held, so the list cannot be swapped mid-loop.
      synchronized(androidx.compose.runtime.snapshots.lock) {
        val observers = androidx.compose.runtime.snapshots.globalWriteObservers as List<*>
        for (index in 0 until observers.size) (observers[index] as (Any?) -> Any?)(p1)
      }
      return Unit
    }
    20 -> {
      val target = p1 as androidx.compose.runtime.snapshots.SnapshotIdSet
      return Unit }
    21 -> {
      val entries = p1 as List<*>
      for (element in entries) {
        val entry = element as NavBackStackEntry
        // Returns false as soon as any back-stack entry targets the assistant route; an empty list
        // yields true.
        if (entry.destination.hasRoute(AssistantRoute::class)) return false
      }
      return true
    }
    22 -> {
      val entries = p1 as List<*>
      // Only the top entry matters: the result is true when its destination matches any of the six
      // cashback routes, and false for an empty back stack.
      val entry = entries.lastOrNull() as NavBackStackEntry?
      if (entry != null) {
        val destination = entry.destination
        if (destination != null) {
          if (destination.hasRoute(CashbackRoute::class) || destination.hasRoute(CashbackTasksRoute::class)
            || destination.hasRoute(CashbackAccountsRoute::class) || destination.hasRoute(CashbackHistoryRoute::class)
            || destination.hasRoute(CashbackCardsRoute::class) || destination.hasRoute(CashbackWithdrawRoute::class)) {
            return true
          }
        }
      }
      return false
    }
    23 -> {
      val type = p1 as KClass<Any>
      // A serializer found by lookup takes precedence. The second source is tried only when the
      // class is an interface; otherwise the result is null.
      return type.serializerOrNull() ?: (if (type.java.isInterface) PolymorphicSerializer(type) else null) }
    24 -> {
      val type = p1 as KClass<Any>
      val serializer: KSerializer<Any>? = type.serializerOrNull() ?: (if (type.java.isInterface) PolymorphicSerializer(type) else null)
      // Uses the same lookup as the previous branch, then wraps the serializer so it also accepts
      // null; if no serializer is found the result stays null.
      return serializer?.let { it.nullable } }
    // Column positions are resolved once before stepping; a missing column makes
    // getColumnIndexOrThrow throw, and the finally block still closes the statement. Rows are
    // returned sorted by position.
    25 -> {  val _connection = p1 as SQLiteConnection ; val _stmt = _connection.prepare("SELECT * FROM bookmarks ORDER BY position"); try { val _cursorIndexOfUrl = getColumnIndexOrThrow(_stmt , "url") ; val _cursorIndexOfTitle = getColumnIndexOrThrow(_stmt , "title") ; val _cursorIndexOfPosition = getColumnIndexOrThrow(_stmt , "position") ; val _result = ArrayList<BookmarkEntity>() ; while (_stmt.step()) _result.add(BookmarkEntity(url = _stmt.getText(_cursorIndexOfUrl) , title = _stmt.getText(_cursorIndexOfTitle) , position = _stmt.getLong(_cursorIndexOfPosition))) ;  return _result } finally {
 _stmt.close() }
 }
    26 -> {
      val builder = p1 as JsonBuilder ;  builder.ignoreUnknownKeys = true ;  return Unit }
    // Keeps only the 30 most recently used searches: with 45 rows, the subquery selects the newest
    // 30 queries and the other 15 rows are deleted. The same limit of 30 is bound in the next
    // query.
    27 -> {  val _connection = p1 as SQLiteConnection ; val _stmt = _connection.prepare("DELETE FROM searches WHERE `query` NOT IN (SELECT `query` FROM searches ORDER BY usedAt DESC LIMIT ?)"); try { var _argIndex = 1 ; _stmt.bindLong(_argIndex ,   30.toLong()) ; _stmt.step() ;  return Unit } finally {
 _stmt.close() }
 }
    // Returns at most 30 searches, newest first by usedAt, which are the same rows the trim above
    // keeps.
    28 -> {  val _connection = p1 as SQLiteConnection ; val _stmt = _connection.prepare("SELECT * FROM searches ORDER BY usedAt DESC LIMIT ?"); try { var _argIndex = 1 ; _stmt.bindLong(_argIndex ,   30.toLong()) ; val _cursorIndexOfQuery = getColumnIndexOrThrow(_stmt , "query") ; val _cursorIndexOfUsedAt = getColumnIndexOrThrow(_stmt , "usedAt") ; val _result = ArrayList<SearchEntity>() ; while (_stmt.step()) _result.add(SearchEntity(query = _stmt.getText(_cursorIndexOfQuery) , usedAt = _stmt.getLong(_cursorIndexOfUsedAt))) ;  return _result } finally {
 _stmt.close() }
 }
    else -> {  val _connection = p1 as SQLiteConnection ; val _stmt = _connection.prepare("SELECT * FROM tabs ORDER BY position"); try { val _cursorIndexOfId = getColumnIndexOrThrow(_stmt , "id") ; val _cursorIndexOfUrl = getColumnIndexOrThrow(_stmt , "url") ; val _cursorIndexOfTitle = getColumnIndexOrThrow(_stmt , "title") ; val _cursorIndexOfPosition = getColumnIndexOrThrow(_stmt , "position") ; val _result = ArrayList<TabEntity>() ; while (_stmt.step()) _result.add(TabEntity(id = _stmt.getText(_cursorIndexOfId) , url = _stmt.getText(_cursorIndexOfUrl) , title = _stmt.getText(_cursorIndexOfTitle) , position = _stmt.getLong(_cursorIndexOfPosition))) ;  return _result } finally {
 // This finally closes the tabs statement, which returns every tab ordered by position, even when
 // a column lookup or reading a row throws.
 _stmt.close() }
 }
  }
}}
