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
import com.brimelio.surveys.SurveyAppearancePosition
import com.brimelio.surveys.SurveyAppearanceWidgetType
import com.brimelio.surveys.SurveyMatchType
import com.brimelio.surveys.SurveyQuestionBranchingType
import com.brimelio.surveys.SurveyQuestionType
import com.brimelio.surveys.SurveyRatingDisplayType
import com.brimelio.surveys.SurveySchedule
import com.brimelio.surveys.SurveyTextContentType
import com.brimelio.surveys.SurveyType
import i1.f_2
import j1.m_2
import j1.o_2
import qc.a1_2

/**
 * 按 [kind] 选择的多用途转换：问卷枚举转换、JSON 配置、文本处理活动筛选、
 * 事件记录映射、导航条目判断、序列化器查找以及 Room 查询。
 */
class QueryMapper(val kind: Int) : (Any?) -> Any? { override fun invoke(p1: Any?): Any? {
  when (kind) {
    0 -> {  return (p1 as SurveyType).value  }
    1 -> {  return SurveyType.fromValue(p1 as String)  }
    2 -> {
      val builder = p1 as rc.i_2 ;  builder.b = true ;  return Unit }
    3 -> {
      val builder = p1 as rc.i_2 ;  builder.b = true ;  return Unit }
    4 -> {
      val context = p1 as Context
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
          // A null permission means none is required. A declared permission must be granted to
          // this app, or the activity is dropped.
          if (permission != null && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) continue
        }
        result.add(info)
      }
      return result
    }
    5 -> {
      val record = p1 as EventRecord
      // This maps on ordinal, so reordering the type enum changes the result. Ordinals 0–3 all
      // give 1; any ordinal past 6 throws.
      return when (record.type.ordinal) {
        0, 1, 2, 3 -> 1
        4 -> 2
        5 -> 3
        6 -> 0
        else -> throw bc.t_2()
      }
    }
    6 -> {  return (p1 as EventRecord).payload }
    7 -> {  return (p1 as EventRecord).type.key }
    8 -> {  return SurveyAppearancePosition.a(p1 as SurveyAppearancePosition) }
    9 -> {  return SurveyAppearanceWidgetType.a(p1 as SurveyAppearanceWidgetType) }
    10 -> {  return SurveyMatchType.a(p1 as SurveyMatchType) }
    11 -> {  return SurveyQuestionBranchingType.a(p1 as SurveyQuestionBranchingType) }
    12 -> {  return SurveyQuestionType.a(p1 as SurveyQuestionType) }
    13 -> {  return SurveyRatingDisplayType.a(p1 as SurveyRatingDisplayType) }
    14 -> {  return SurveySchedule.a(p1 as SurveySchedule) }
    15 -> {  return SurveyTextContentType.a(p1 as SurveyTextContentType) }
    16 -> {  return SurveyType.a(p1 as SurveyType) }
    17 -> {  return f_2(p1 as Map<Any?, Any?>) }
    18 -> {  return p1 }
    19 -> {
      // Observers are called while the lock is held, so they run in list order and none runs
      // concurrently with another call holding the same lock.
      synchronized(o_2.c) {
        val observers = o_2.i as List<*>
        for (index in 0 until observers.size) (observers[index] as (Any?) -> Any?)(p1)
      }
      return Unit
    }
    20 -> {
      val target = p1 as m_2 ; val mapper = o_2.a
      return Unit }
    21 -> {
      val entries = p1 as List<*>
      for (element in entries) {
        val entry = element as r4.i_2
        r4.t_2.e
        // Returns false as soon as any entry's destination matches AssistantRoute. An empty list
        // gives true.
        if (jd.b_2.E(entry.b, AssistantRoute::class)) return false
      }
      return true
    }
    22 -> {
      val entries = p1 as List<*>
      // Only the entry picked from the list is examined. An empty list or a null destination gives
      // false.
      val entry = db.m_2.I0(entries) as r4.i_2?
      if (entry != null) {
        val destination = entry.b
        if (destination != null) {
          r4.t_2.e
          if (jd.b_2.E(destination, CashbackRoute::class) || jd.b_2.E(destination, CashbackTasksRoute::class)
            || jd.b_2.E(destination, CashbackAccountsRoute::class) || jd.b_2.E(destination, CashbackHistoryRoute::class)
            || jd.b_2.E(destination, CashbackCardsRoute::class) || jd.b_2.E(destination, CashbackWithdrawRoute::class)) {
            return true
          }
        }
      }
      return false
    }
    23 -> {
      val type = p1 as wb.c_2
      // A serializer found by lookup takes precedence. The second source is tried only when the
      // a1_2 check passes; otherwise the result is null.
      return cd.l_2.X(type) ?: (if (a1_2.g(type)) mc.d_2(type) else null) }
    24 -> {
      val type = p1 as wb.c_2
      val serializer: mc.a_2? = cd.l_2.X(type) ?: (if (a1_2.g(type)) mc.d_2(type) else null)
      // The wrapping is applied only when a serializer was found; a null serializer stays null.
      return serializer?.let { cd.l_2.C(it) } }
    // The statement is closed in finally, so it is released even when a column lookup or a row
    // read throws.
    25 -> {  val _connection = p1 as g5.a_2 ; val _stmt = _connection.k0("SELECT * FROM bookmarks ORDER BY position"); try { val _cursorIndexOfUrl = cd.d_2.z(_stmt , "url") ; val _cursorIndexOfTitle = cd.d_2.z(_stmt , "title") ; val _cursorIndexOfPosition = cd.d_2.z(_stmt , "position") ; val _result = ArrayList<BookmarkEntity>() ; while (_stmt.b0()) _result.add(BookmarkEntity(url = _stmt.x(_cursorIndexOfUrl) , title = _stmt.x(_cursorIndexOfTitle) , position = _stmt.getLong(_cursorIndexOfPosition))) ;  return _result } finally {
 _stmt.close() }
 }
    26 -> {
      val builder = p1 as rc.i_2 ;  builder.b = true ;  return Unit }
    // Keeps the 30 most recently used queries and deletes all others. With 35 stored queries, the
    // 5 oldest by usedAt are removed.
    27 -> {  val _connection = p1 as g5.a_2 ; val _stmt = _connection.k0("DELETE FROM searches WHERE `query` NOT IN (SELECT `query` FROM searches ORDER BY usedAt DESC LIMIT ?)"); try { var _argIndex = 1 ; _stmt.b(_argIndex ,   30.toLong()) ; _stmt.b0() ;  return Unit } finally {
 _stmt.close() }
 }
    // The limit matches the pruning count, so this returns at most the 30 newest searches, newest
    // first.
    28 -> {  val _connection = p1 as g5.a_2 ; val _stmt = _connection.k0("SELECT * FROM searches ORDER BY usedAt DESC LIMIT ?"); try { var _argIndex = 1 ; _stmt.b(_argIndex ,   30.toLong()) ; val _cursorIndexOfQuery = cd.d_2.z(_stmt , "query") ; val _cursorIndexOfUsedAt = cd.d_2.z(_stmt , "usedAt") ; val _result = ArrayList<SearchEntity>() ; while (_stmt.b0()) _result.add(SearchEntity(query = _stmt.x(_cursorIndexOfQuery) , usedAt = _stmt.getLong(_cursorIndexOfUsedAt))) ;  return _result } finally {
 _stmt.close() }
 }
    else -> {  val _connection = p1 as g5.a_2 ; val _stmt = _connection.k0("SELECT * FROM tabs ORDER BY position"); try { val _cursorIndexOfId = cd.d_2.z(_stmt , "id") ; val _cursorIndexOfUrl = cd.d_2.z(_stmt , "url") ; val _cursorIndexOfTitle = cd.d_2.z(_stmt , "title") ; val _cursorIndexOfPosition = cd.d_2.z(_stmt , "position") ; val _result = ArrayList<TabEntity>() ; while (_stmt.b0()) _result.add(TabEntity(id = _stmt.x(_cursorIndexOfId) , url = _stmt.x(_cursorIndexOfUrl) , title = _stmt.x(_cursorIndexOfTitle) , position = _stmt.getLong(_cursorIndexOfPosition))) ;  return _result } finally {
 _stmt.close() }
 }
  }
}}
